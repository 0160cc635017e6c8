// Stand-in for Minecraft's ItemInHandRenderer: the first-person hands pass. Its tick takes the stacks in the
// player's hands; the pass draws the bare main arm through Forge's arm hook and, unless that is cancelled,
// the player renderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;

public class ItemInHandRenderer {
    /** mainHandItem and offHandItem. */
    private ItemStack f_109300_ = ItemStack.f_41583_;
    private ItemStack f_109301_ = ItemStack.f_41583_;

    public void m_109311_() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            f_109300_ = player.m_21205_();
            f_109301_ = player.m_21206_();
        }
    }

    public void renderHandsWithItems(float partialTick, PoseStack poseStack, MultiBufferSource.BufferSource bufferSource,
                                     LocalPlayer player, int packedLight) {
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
}
