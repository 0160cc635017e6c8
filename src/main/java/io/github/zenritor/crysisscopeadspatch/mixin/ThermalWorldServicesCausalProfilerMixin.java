/*
 * Cancels prepareFrame and render at their heads on the compatibility marker renderer and the hot
 * block renderer. This happens while NanovisionComparativeProfiler suppresses world thermal
 * capture, the same flag the world layer hooks use.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import io.github.zenritor.crysisscopeadspatch.debug.NanovisionComparativeProfiler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Suppresses the thermal world services only for causal profiling.
@Pseudo
@Mixin(targets = {
        "io.github.zenritor.crysismod.client.nanovision.thermal."
                + "ThermalMarkerCompatibilityRenderer",
        "io.github.zenritor.crysismod.client.nanovision.thermal.block."
                + "ThermalHotBlockRenderer"
}, remap = false, priority = 1200)
public abstract class ThermalWorldServicesCausalProfilerMixin {
    // One static handler taking only CallbackInfo serves both methods without depending on their
    // parameter lists. require = 0 tolerates targets that lack either name.
    @Inject(method = {"prepareFrame", "render"}, at = @At("HEAD"),
            cancellable = true, require = 0)
    private static void crysisscopefix$skipThermalWorldService(CallbackInfo ci) {
        if (NanovisionComparativeProfiler.suppressWorldThermalCapture()) {
            ci.cancel();
        }
    }
}
