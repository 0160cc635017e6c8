/*
 * Changes two steps of ScopeDeferredCapture. The HEAD hook on captureAperture cancels the method
 * outright, so its body never runs for any caller. Inside flushDeferred, TaczAdsStencilMask erases
 * the ADS aperture from the class's static render target just before composite is called, so the
 * erase always comes before compositing starts.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.zenritor.crysisscopeadspatch.render.TaczAdsStencilMask;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Skip the flat ocular silhouette capture and erase only the active ADS aperture before compositing. */
@Pseudo
@Mixin(targets = "io.github.zenritor.crysisscopefix.render.ScopeDeferredCapture", remap = false, priority = 1200)
public abstract class ScopeDeferredCompositeMixin {
    /**
     * Shadows the target class's private static RenderTarget so the injection can pass it on. The
     * value is read as it stands at the moment of the call.
     */
    @Shadow(remap = false) private static RenderTarget target;
    /**
     * ci.cancel() at HEAD returns from this void method at once, whatever arguments it was given.
     */
    @Inject(method = "captureAperture(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/world/item/ItemDisplayContext;Lnet/minecraft/client/renderer/RenderType;IILjava/util/List;)V", at = @At("HEAD"), cancellable = true, require = 1)
    private static void crysisscopeadspatch$disableFlatOcularSilhouette(PoseStack poseStack, ItemDisplayContext mode, RenderType type, int light, int overlay, List<?> captures, CallbackInfo ci) { ci.cancel(); }

    /**
     * shift = BEFORE places the call directly ahead of the composite invocation. require = 1 makes
     * Mixin fail if flushDeferred contains no such call.
     */
    @Inject(method = "flushDeferred()Z", at = @At(value = "INVOKE", target = "Lio/github/zenritor/crysisscopefix/render/ScopeDeferredCapture;composite(Lio/github/zenritor/crysisscopefix/render/ScopeDeferredCapture$GlGlobalState;)V", shift = At.Shift.BEFORE), require = 1)
    private static void crysisscopeadspatch$eraseOnlyActiveAdsAperture(CallbackInfoReturnable<Boolean> cir) { TaczAdsStencilMask.eraseFromThermalOverlay(target); }
}
