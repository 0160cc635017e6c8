/*
 * Treats every GameRenderer.render call as one profiler frame: it takes a frame token at HEAD and
 * ends it at RETURN. The token is kept in an instance field on the renderer, because the begin and
 * end hooks run in separate injected methods.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import io.github.zenritor.crysisscopeadspatch.debug.NanovisionComparativeProfiler;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GameRenderer.class, priority = 800)
public abstract class GameRendererComparativeProfilerMixin {
    private NanovisionComparativeProfiler.Token crysisscopefix$profileFrame;

    @Inject(method = "render", at = @At("HEAD"), require = 1)
    private void crysisscopefix$beginProfileFrame(float partialTick, long nanoTime,
        boolean renderLevel, CallbackInfo ci) {
        crysisscopefix$profileFrame = NanovisionComparativeProfiler.beginFrame();
    }

    @Inject(method = "render", at = @At("RETURN"), require = 1)
    private void crysisscopefix$endProfileFrame(float partialTick, long nanoTime,
        boolean renderLevel, CallbackInfo ci) {
        // A render that exits by throwing skips this hook. The next HEAD then replaces the unended
        // token.
        NanovisionComparativeProfiler.endFrame(crysisscopefix$profileFrame);
        // Clearing the token stops a later RETURN from ending the same frame twice.
        crysisscopefix$profileFrame = null;
    }
}
