// Stand-in for TACZ's GunItemRendererWrapper: the gun item's custom renderer. In first person it draws the gun as a
// flat quad of its item texture and, while the player aims, the scope's ocular.
package com.tacz.guns.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.client.model.BedrockAttachmentModel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class GunItemRendererWrapper extends BlockEntityWithoutLevelRenderer {
    private static final RenderType OCULAR = RenderType.m_110473_(new ResourceLocation("tacz", "textures/attachment/scope_ocular.png"));
    private final BedrockAttachmentModel scope = new BedrockAttachmentModel();

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffer,
                          int packedLight, int packedOverlay) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Other display contexts draw nothing here; TACZ's renderer draws the gun in every one.
        if (context.m_269069_() && minecraft.f_91074_ != null) {
            renderFirstPerson(minecraft.f_91074_, stack, context, poseStack, buffer, packedLight, minecraft.m_91296_());
        }
    }

    public void renderFirstPerson(LocalPlayer player, ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                                  MultiBufferSource buffer, int packedLight, float partialTick) {
        ItemInHandRenderer.renderFlat(stack, poseStack, buffer, packedLight);
        if (IClientPlayerGunOperator.fromLocalPlayer(player).getClientAimingProgress(partialTick) > 0.0F) {
            scope.renderOcularAndDivision(poseStack, context, OCULAR, packedLight, OverlayTexture.f_118083_, true);
        }
    }
}
