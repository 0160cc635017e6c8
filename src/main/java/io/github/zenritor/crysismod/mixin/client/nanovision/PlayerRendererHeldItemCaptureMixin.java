/*
 * Raises arm suppression on ThermalFirstPersonItemCapture for the duration of
 * PlayerRenderer.renderRightHand and renderLeftHand. This covers arm drawing reached through
 * PlayerRenderer directly, while ForgeHooksClientArmCaptureMixin covers the Forge hook path.
 */
package io.github.zenritor.crysismod.mixin.client.nanovision;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonItemCapture;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PlayerRenderer.class, priority = 800)
public abstract class PlayerRendererHeldItemCaptureMixin {

    /**
     * One injector covers both hand methods and pushes at whichever head is entered.
     */
    @Inject(method = {"renderRightHand", "renderLeftHand"}, at = @At("HEAD"), require = 0)
    private void crysismod$beforeDirectArm(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
            AbstractClientPlayer player, CallbackInfo callback) {
        ThermalFirstPersonItemCapture.pushArmSuppression();
    }

    /**
     * Pops at the return of the same method, keeping each push matched by one pop.
     */
    @Inject(method = {"renderRightHand", "renderLeftHand"}, at = @At("RETURN"), require = 0)
    private void crysismod$afterDirectArm(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
            AbstractClientPlayer player, CallbackInfo callback) {
        ThermalFirstPersonItemCapture.popArmSuppression();
    }
}
