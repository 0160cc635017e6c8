// Stand-in for Minecraft's PlayerRenderer: holds the player model whose parts the render events change, and its layers
// (the armour layer first); draws the player between Forge's RenderPlayerEvent.Pre and Post, and the bare first-person arm.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(boolean slim) {
        super(new PlayerModel<>(PlayerModel.createRoot(), slim));
        EntityModelSet models = new EntityModelSet();
        // Only the armour layer is added; the game's player renderer also adds held-item, cape and
        // other layers.
        m_115326_(new HumanoidArmorLayer<>(this, new HumanoidModel<>(models.m_171103_(ModelLayers.f_171163_)),
                new HumanoidModel<>(models.m_171103_(ModelLayers.f_171164_))));
    }

    /** Every part shown, then the player drawn unless RenderPlayerEvent.Pre is canceled. */
    @Override
    public void m_7392_(AbstractClientPlayer player, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
                        int packedLight) {
        // The game sets part visibility from the player's state and skin customisation instead of
        // showing all parts.
        m_7200_().m_8009_(true);
        if (MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, this, partialTick, poseStack, buffers, packedLight))) {
            return;
        }
        super.m_7392_(player, yaw, partialTick, poseStack, buffers, packedLight);
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, this, partialTick, poseStack, buffers, packedLight));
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
        // Every player gets the wide default skin here; the game returns each player's own skin
        // texture.
        return new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    }
}
