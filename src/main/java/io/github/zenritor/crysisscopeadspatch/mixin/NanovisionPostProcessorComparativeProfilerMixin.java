/*
 * Times each renderAfterLevel call of the NanoVision post processor as the POST_PROCESSOR section.
 * The section opens at method entry and closes at every normal return. Its token lives in an
 * instance field between the two hooks, in the same pattern as the world and stage profilers.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import io.github.zenritor.crysisscopeadspatch.debug.NanovisionComparativeProfiler;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Time the Crysis post processor's after-level pass on its own.
 */
@Pseudo
@Mixin(
        targets = "io.github.zenritor.crysismod.client.nanovision.NanovisionPostProcessor",
        remap = false,
        priority = 800
)
public abstract class NanovisionPostProcessorComparativeProfilerMixin {
    /**
     * Set at the HEAD of renderAfterLevel and reset to null after the matching RETURN.
     */
    private NanovisionComparativeProfiler.Token crysisscopefix$postProfile;

    @Inject(method = "renderAfterLevel", at = @At("HEAD"), require = 1)
    private void crysisscopefix$beginPostProfile(Minecraft minecraft, float partialTick, CallbackInfo ci) {
        crysisscopefix$postProfile =
                NanovisionComparativeProfiler.beginSection(NanovisionComparativeProfiler.Section.POST_PROCESSOR);
    }

    @Inject(method = "renderAfterLevel", at = @At("RETURN"), require = 1)
    private void crysisscopefix$endPostProfile(Minecraft minecraft, float partialTick, CallbackInfo ci) {
        // true is passed because renderAfterLevel returns void, so there is no success result to
        // forward.
        NanovisionComparativeProfiler.endSection(crysisscopefix$postProfile, true);
        crysisscopefix$postProfile = null;
    }
}
