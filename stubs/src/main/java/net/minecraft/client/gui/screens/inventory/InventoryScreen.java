// Stand-in for Minecraft's InventoryScreen: only its entity preview, which renders the entity through its renderer
// (model and layers) into the GUI's buffers.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    /**
     * Unlike Minecraft's preview, scale, mouseX and mouseY are ignored: the entity is drawn
     * unscaled, never turned toward the cursor, and only through a living renderer.
     */
    public static void m_274545_(GuiGraphics guiGraphics, int x, int y, int scale, float mouseX, float mouseY, LivingEntity entity) {
        EntityRenderer<? super LivingEntity> renderer = Minecraft.m_91087_().m_91290_().m_114382_(entity);
        if (renderer instanceof LivingEntityRenderer<?, ?> living) {
            PoseStack poseStack = guiGraphics.m_280168_();
            poseStack.m_85836_();
            poseStack.m_252880_(x, y, 50.0F);
            MultiBufferSource.BufferSource buffers = MultiBufferSource.m_109898_(Tesselator.m_85913_().m_85915_());
            renderLiving(living, entity, poseStack, buffers);
            buffers.m_109911_();
            poseStack.m_85849_();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends LivingEntity> void renderLiving(LivingEntityRenderer<T, ?> renderer, LivingEntity entity,
                                                              PoseStack poseStack, MultiBufferSource buffers) {
        renderer.m_7392_((T) entity, 0.0F, 1.0F, poseStack, buffers, 15728880);
    }
}
