/*
 * Connects the thermal held-item capture lifecycle to TaczAdsStencilMask. The mask is reset at the
 * start of each capture frame. The deferred buffer flush is wrapped in the stable thermal
 * exclusion. The mask is discarded after the target drops its deferred work. The begin and discard
 * hooks are optional (require = 0), while the flush redirect is mandatory.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import io.github.zenritor.crysisscopeadspatch.render.TaczAdsStencilMask;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonItemCapture",
    remap = false, priority = 1200)
public abstract class CrysisCaptureLifecycleMixin {
    @Inject(method = "beginFrame()V", at = @At("HEAD"), require = 0)
    private static void crysisscopeadspatch$beginFrame(CallbackInfo ci) {
        TaczAdsStencilMask.beginFrame();
    }

    /**
     * Replaces the single buffer flush call inside flushDeferred, so the exclusion covers exactly
     * that draw and nothing else in the method.
     */
    @Redirect(method = "flushDeferred()Z", at = @At(value = "INVOKE",
        target = "Lnet/minecraft/client/renderer/MultiBufferSource$BufferSource;m_109911_()V",
        remap = true), require = 1)
    private static void crysisscopeadspatch$drawOutsideAdsAperture(MultiBufferSource.BufferSource source) {
        // The exclusion is closed only if it actually opened. The close runs in finally, so an
        // exception from the draw still restores the mask state.
        boolean exclusionActive = TaczAdsStencilMask.beginStableThermalExclusion();
        try {
            source.m_109911_();
        } finally {
            if (exclusionActive) {
                TaczAdsStencilMask.endStableThermalExclusion();
            }
        }
    }

    @Inject(method = "discardDeferred()V", at = @At("RETURN"), require = 0)
    private static void crysisscopeadspatch$discard(CallbackInfo ci) {
        TaczAdsStencilMask.discard();
    }
}
