/*
 * Cancels beginHandPass at its head whenever NanovisionComparativeProfiler asks for held-item
 * capture to be suppressed, so the in-hand thermal layer can be switched off for comparison.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import io.github.zenritor.crysisscopeadspatch.debug.NanovisionComparativeProfiler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Optional causal-profiling switch for the in-hand thermal layer.
@Pseudo
@Mixin(targets = "io.github.zenritor.crysismod.client.nanovision.thermal."
        + "ThermalFirstPersonItemCapture", remap = false, priority = 1200)
public abstract class ThermalHeldItemCausalProfilerMixin {
    @Inject(method = "beginHandPass", at = @At("HEAD"),
            cancellable = true, require = 1)
    private static void crysisscopefix$skipHeldItemCapture(
            CallbackInfo ci
    ) {
        // The flag is read on every call, so toggling it takes effect on the next hand pass. When
        // it is false, the original method runs untouched.
        if (NanovisionComparativeProfiler.suppressHeldItemCapture()) {
            ci.cancel();
        }
    }
}
