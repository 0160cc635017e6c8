/*
 * Cancels m_6494_ at its head on four thermal marker layer classes whenever
 * NanovisionComparativeProfiler asks for world thermal capture to be suppressed. Their markers are
 * then not emitted during comparison runs.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import io.github.zenritor.crysisscopeadspatch.debug.NanovisionComparativeProfiler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Suppresses world-entity marker emission only for causal profiling.
@Pseudo
@Mixin(targets = {
        "io.github.zenritor.crysismod.client.nanovision.thermal."
                + "ThermalMarkerRenderLayer",
        "io.github.zenritor.crysismod.client.nanovision.thermal."
                + "ThermalSheepWoolMarkerLayer",
        "io.github.zenritor.crysismod.client.nanovision.thermal."
                + "ThermalSlimeOuterMarkerLayer",
        "io.github.zenritor.crysismod.client.nanovision.thermal."
                + "ThermalVillagerClothingMarkerLayer"
}, remap = false, priority = 1200)
public abstract class ThermalWorldLayerCausalProfilerMixin {
    // require = 0 lets the mixin apply even when a target has no matching m_6494_, so such a
    // target just goes without this hook instead of failing the load.
    @Inject(method = "m_6494_", at = @At("HEAD"),
            cancellable = true, require = 0)
    private void crysisscopefix$skipThermalWorldLayer(CallbackInfo ci) {
        if (NanovisionComparativeProfiler.suppressWorldThermalCapture()) {
            ci.cancel();
        }
    }
}
