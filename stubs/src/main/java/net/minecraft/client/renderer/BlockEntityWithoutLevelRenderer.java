// Stand-in for Minecraft's BlockEntityWithoutLevelRenderer: the renderer an item with a custom renderer is drawn by.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * renderByItem draws nothing here, unlike Minecraft's.
 */
public class BlockEntityWithoutLevelRenderer {
    /** renderByItem */
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffer,
                          int packedLight, int packedOverlay) {
    }
}
