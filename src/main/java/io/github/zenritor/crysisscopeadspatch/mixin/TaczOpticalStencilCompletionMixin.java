/*
 * Runs after TACZ renders an attachment's ocular and division and decides whether the optical
 * stencil counts as ready. If it does, it tells TaczAdsStencilMask, the same class that
 * RenderSystemStencilClearMixin and ScopeDeferredCompositeMixin call. The decision reads the local
 * player's aiming progress, the shader pack state and the thermal arm-mask flag, and every one of
 * them must pass.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;

import io.github.zenritor.crysismod.client.nanogeo.NanoGeoShaderpackCompatibility;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonItemCapture;
import io.github.zenritor.crysisscopeadspatch.render.TaczAdsStencilMask;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Mark the optical stencil as ready once TACZ has rendered a first-person ocular while aiming. */
@Pseudo
@Mixin(targets = "com.tacz.guns.client.model.BedrockAttachmentModel", remap = false, priority = 1200)
public abstract class TaczOpticalStencilCompletionMixin {
    /**
     * Descriptor prefix covering the PoseStack, ItemDisplayContext, RenderType and two int
     * parameters, which matches the start of the renderOcularAndDivision descriptor.
     */
    private static final String ARGUMENTS =
            "(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/world/item/ItemDisplayContext;Lnet/minecraft/client/renderer/RenderType;II";
    /**
     * require = 0 lets the mixin apply without error when this exact overload is not found, in
     * which case the stencil is never marked from here.
     */
    @Inject(method = "renderOcularAndDivision(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/world/item/ItemDisplayContext;Lnet/minecraft/client/renderer/RenderType;IIZ)V", at = @At("RETURN"), require = 0)
    private void crysisscopeadspatch$markScopeOptics(PoseStack pose, ItemDisplayContext mode, RenderType type, int light, int overlay, boolean selected, CallbackInfo ci) { crysisscopeadspatch$mark(mode); }

    /**
     * Reads shared client state on each call rather than caching it, so every ocular render is
     * judged against the current frame.
     */
    private static void crysisscopeadspatch$mark(ItemDisplayContext mode) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The checks run in order and stop at the first failure, so f_91074_ is null-checked
        // before fromLocalPlayer uses it. Aiming progress must exceed 0.01: 0.005 fails and 0.5
        // passes. m_269069_() on the display context, an active shader pack and
        // shouldPreserveArmMasks() must also all be true.
        if (mode.m_269069_() && minecraft.f_91074_ != null
                && IClientPlayerGunOperator.fromLocalPlayer(minecraft.f_91074_).getClientAimingProgress(minecraft.m_91296_()) > 0.01F
                && NanoGeoShaderpackCompatibility.isShaderPackActive()
                && ThermalFirstPersonItemCapture.shouldPreserveArmMasks()) {
            // Marking happens at most once per ocular render and only when every check above has
            // passed.
            TaczAdsStencilMask.markOpticalStencilReady();
        }
    }
}
