/*
 * Ties the lifecycle of ThermalFirstPersonItemGlowCapture to the mod's own
 * ThermalFirstPersonItemCapture. Entering beginFrame starts a glow frame. When flushDeferred
 * returns, its boolean result is passed on to the glow flush. Entering discardDeferred discards
 * the glow state. require = 1 on all three makes a missing method an error rather than a silent
 * skip.
 */
package io.github.zenritor.crysismod.mixin.client.nanovision;

import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonItemCapture;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonItemGlowCapture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ThermalFirstPersonItemCapture.class, priority = 900, remap = false)
public abstract class ThermalFirstPersonItemGlowMixin {

    @Inject(method = "beginFrame", at = @At("HEAD"), require = 1)
    private static void crysismod$beginGlowFrame(CallbackInfo callback) {
        ThermalFirstPersonItemGlowCapture.beginFrame();
    }

    /**
     * Injected at RETURN so the result of flushDeferred is known before the glow is flushed.
     */
    @Inject(method = "flushDeferred", at = @At("RETURN"), require = 1)
    private static void crysismod$compositeGlowAfterAcceptedSpectrum(CallbackInfoReturnable<Boolean> callback) {
        // Boolean.TRUE.equals treats a null result the same as false.
        ThermalFirstPersonItemGlowCapture.flush(Boolean.TRUE.equals(callback.getReturnValue()));
    }

    @Inject(method = "discardDeferred", at = @At("HEAD"), require = 1)
    private static void crysismod$discardGlow(CallbackInfo callback) {
        ThermalFirstPersonItemGlowCapture.discard();
    }
}
