/*
 * Forwards three static lifecycle points of the Crysis thermal first-person capture into
 * ScopeDeferredCapture: the start of a frame, the end of its deferred flush and the end of its
 * discard. Because the mixin is @Pseudo and each injection uses require = 0, a missing target
 * class or method leaves the hook unapplied instead of failing. The hooks ignore the result of
 * ScopeDeferredCapture and leave the Crysis return values unchanged.
 */
package io.github.zenritor.crysisscopefix.mixin;

import io.github.zenritor.crysisscopefix.render.ScopeDeferredCapture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks the Crysis first-person thermal capture lifecycle to drive the scope capture.
 */
@Pseudo
@Mixin(targets = "io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonItemCapture", remap = false, priority = 1100)
public abstract class CrysisThermalCaptureFixMixin {
    /**
     * Running at HEAD drops leftover segments and arming before Crysis starts its frame, so
     * anything captured afterwards belongs to this frame.
     */
    @Inject(method = "beginFrame()V", at = @At("HEAD"), require = 0)
    private static void crysisscopefix$beginFrame(CallbackInfo ci) {
        ScopeDeferredCapture.beginFrame();
    }

    @Inject(method = "flushDeferred()Z", at = @At("RETURN"), require = 0)
    private static void crysisscopefix$flushAfterStableCapture(CallbackInfoReturnable<Boolean> cir) {
        // Runs after Crysis has finished its own deferred flush.
        ScopeDeferredCapture.flushDeferred();
    }

    /**
     * Running after the Crysis discard means both sides drop the frame together, with unsubmitted
     * buffers released and the matrix snapshot cleared.
     */
    @Inject(method = "discardDeferred()V", at = @At("RETURN"), require = 0)
    private static void crysisscopefix$discard(CallbackInfo ci) {
        ScopeDeferredCapture.discard();
    }
}
