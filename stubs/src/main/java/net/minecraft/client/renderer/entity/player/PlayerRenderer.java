// Stand-in for Minecraft's PlayerRenderer: holds the player model whose parts the render events change, and its layers;
// draws the bare first-person arm.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(boolean slim) {
        super(new PlayerModel<>(PlayerModel.createRoot(), slim));
    }

    public void renderRightHand(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player) {
        renderHand(poseStack, buffer, packedLight, player, m_7200_().f_102811_, m_7200_().f_103375_);
    }

    public void renderLeftHand(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player) {
        renderHand(poseStack, buffer, packedLight, player, m_7200_().f_102812_, m_7200_().f_103374_);
    }

    private void renderHand(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
                            ModelPart arm, ModelPart sleeve) {
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110446_(m_5478_(player)));
        arm.m_104301_(poseStack, consumer, packedLight, OverlayTexture.f_118083_);
        sleeve.m_104301_(poseStack, consumer, packedLight, OverlayTexture.f_118083_);
    }

    @Override
    public ResourceLocation m_5478_(AbstractClientPlayer player) {
        return new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    }
}
