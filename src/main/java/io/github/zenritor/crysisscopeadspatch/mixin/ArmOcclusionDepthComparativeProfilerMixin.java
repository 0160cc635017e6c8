/*
 * Times each call to captureAfterLevel in the target class as the ARM_OCCLUSION_DEPTH profiler
 * section. The HEAD hook opens a section and stores its token in a ThreadLocal. The RETURN hook
 * ends that token and clears it. @Pseudo lets the target be absent at compile time, while require
 * = 1 makes each injection mandatory.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import io.github.zenritor.crysisscopeadspatch.debug.NanovisionComparativeProfiler;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonArmOcclusionDepth",
    remap = false, priority = 800)
public abstract class ArmOcclusionDepthComparativeProfilerMixin {
    /**
     * A ThreadLocal is needed because the target method is static: there is no instance field to
     * hold the token.
     */
    private static final ThreadLocal<NanovisionComparativeProfiler.Token> CRYSISSCOPEFIX$TOKEN =
        new ThreadLocal<>();

    @Inject(method = "captureAfterLevel", at = @At("HEAD"), require = 1)
    private static void crysisscopefix$beginDepthProfile(Minecraft minecraft, CallbackInfo ci) {
        CRYSISSCOPEFIX$TOKEN.set(NanovisionComparativeProfiler.beginSection(
            NanovisionComparativeProfiler.Section.ARM_OCCLUSION_DEPTH));
    }

    @Inject(method = "captureAfterLevel", at = @At("RETURN"), require = 1)
    private static void crysisscopefix$endDepthProfile(Minecraft minecraft, CallbackInfo ci) {
        // RETURN hooks do not run when the method exits by throwing. In that case the token stays
        // stored until the next HEAD hook overwrites it.
        NanovisionComparativeProfiler.endSection(CRYSISSCOPEFIX$TOKEN.get(), true);
        // Removing the token keeps it from being ended a second time.
        CRYSISSCOPEFIX$TOKEN.remove();
    }
}
