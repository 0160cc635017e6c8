// Stand-in for Minecraft's ItemInHandRenderer: the first-person hands pass. Its tick takes the stacks in the
// player's hands; the pass draws each held item as a flat quad (or through its custom renderer) and, with the main
// hand empty, the bare arm through Forge's arm hook and, unless that is cancelled, the player renderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.registries.ForgeRegistries;
import org.joml.Matrix4f;
import org.joml.Vector4f;

public class ItemInHandRenderer {
    /** mainHandItem and offHandItem. */
    private ItemStack f_109300_ = ItemStack.f_41583_;
    private ItemStack f_109301_ = ItemStack.f_41583_;

    public void m_109311_() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            // Taken at once here; Minecraft eases a change in through its equip animation.
            f_109300_ = player.m_21205_();
            f_109301_ = player.m_21206_();
        }
    }

    public void renderHandsWithItems(float partialTick, PoseStack poseStack, MultiBufferSource.BufferSource bufferSource,
                                     LocalPlayer player, int packedLight) {
        renderItem(f_109300_, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, poseStack, bufferSource, packedLight);
        renderItem(f_109301_, ItemDisplayContext.FIRST_PERSON_LEFT_HAND, poseStack, bufferSource, packedLight);
        if (f_109300_.m_41619_()) {
            HumanoidArm arm = player.m_5737_();
            if (!ForgeHooksClient.renderSpecificFirstPersonArm(poseStack, bufferSource, packedLight, player, arm)
                    && Minecraft.m_91087_().m_91290_().m_114382_(player) instanceof PlayerRenderer renderer) {
                if (arm == HumanoidArm.RIGHT) {
                    renderer.renderRightHand(poseStack, bufferSource, packedLight, player);
                } else {
                    renderer.renderLeftHand(poseStack, bufferSource, packedLight, player);
                }
            }
        }
        bufferSource.m_109911_();
    }

    /** A held item: through its custom renderer when it has one, as Forge's item rendering does, else flat. */
    private static void renderItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (stack.m_41619_()) {
            return;
        }
        BlockEntityWithoutLevelRenderer custom = IClientItemExtensions.of(stack).getCustomRenderer();
        if (custom != null) {
            custom.m_108829_(stack, context, poseStack, buffer, packedLight, OverlayTexture.f_118083_);
            return;
        }
        renderFlat(stack, poseStack, buffer, packedLight);
    }

    /** An item as a flat model: one quad of its item texture, facing the camera. */
    public static void renderFlat(ItemStack stack, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        quad(poseStack, buffer.m_6299_(RenderType.m_110446_(
                new ResourceLocation(id.m_135827_(), "textures/item/" + id.m_135815_() + ".png"))), packedLight);
    }

    public static void quad(PoseStack poseStack, VertexConsumer consumer, int packedLight) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        float[][] corners = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        for (float[] corner : corners) {
            Vector4f at = pose.transform(new Vector4f(corner[0] - 0.5F, corner[1] - 0.5F, -1.0F, 1.0F));
            consumer.m_5954_(at.x(), at.y(), at.z(), 1.0F, 1.0F, 1.0F, 1.0F, corner[0], 1.0F - corner[1],
                    OverlayTexture.f_118083_, packedLight, 0.0F, 0.0F, 1.0F);
        }
    }
}
