/*
 * After the target's onRegisterClientCommands finishes, registers the comparative profiler
 * commands on the event's dispatcher, so they sit next to the target's own client commands.
 * require = 1 makes a missing hook point a hard failure, not a silently absent command.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import io.github.zenritor.crysisscopeadspatch.debug.NanovisionComparativeCommands;

import net.minecraftforge.client.event.RegisterClientCommandsEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "io.github.zenritor.crysismod.client.CrysisModClientCommands", remap = false,
    priority = 1100)
public abstract class ComparativeProfilerCommandMixin {
    @Inject(method = "onRegisterClientCommands", at = @At("RETURN"), require = 1)
    private static void crysisscopefix$registerComparativeProfiler(RegisterClientCommandsEvent event,
        CallbackInfo ci) {
        NanovisionComparativeCommands.register(event.getDispatcher());
    }
}
