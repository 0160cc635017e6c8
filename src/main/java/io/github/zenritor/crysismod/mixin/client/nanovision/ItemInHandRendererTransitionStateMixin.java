/*
 * Copies two private ItemStack fields of ItemInHandRenderer into
 * ThermalFirstPersonHandTransitionState at the head of renderHandsWithItems, and clears that
 * snapshot at the return. The state therefore reflects the renderer's item fields only while hands
 * are being drawn. require = 1 makes Mixin report an error when either injection point cannot be
 * found, instead of skipping it silently.
 */
package io.github.zenritor.crysismod.mixin.client.nanovision;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonHandTransitionState;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ItemInHandRenderer.class, priority = 1100)
public abstract class ItemInHandRendererTransitionStateMixin {

    /**
     * Shadow fields read the live values of the target renderer's private fields at call time.
     */
    @Shadow
    private ItemStack f_109300_;

    @Shadow
    private ItemStack f_109301_;

    @Inject(method = "renderHandsWithItems", at = @At("HEAD"), require = 1)
    private void crysismod$beginAnimatedItemSnapshot(float partialTick, PoseStack poseStack,
            MultiBufferSource.BufferSource bufferSource, LocalPlayer player, int packedLight, CallbackInfo callback) {
        // Arguments are passed in the order f_109300_, then f_109301_.
        ThermalFirstPersonHandTransitionState.beginHandRender(f_109300_, f_109301_);
    }

    @Inject(method = "renderHandsWithItems", at = @At("RETURN"), require = 1)
    private void crysismod$clearAnimatedItemSnapshot(float partialTick, PoseStack poseStack,
            MultiBufferSource.BufferSource bufferSource, LocalPlayer player, int packedLight, CallbackInfo callback) {
        ThermalFirstPersonHandTransitionState.endHandRender();
    }
}
