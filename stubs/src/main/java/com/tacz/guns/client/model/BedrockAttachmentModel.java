// Stand-in for TACZ's BedrockAttachmentModel: an attachment's model. The scope's ocular is one flat quad, drawn into
// the client's shared buffer source.
package com.tacz.guns.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;

public class BedrockAttachmentModel {
    public void renderOcularAndDivision(PoseStack poseStack, ItemDisplayContext context, RenderType renderType,
                                        int packedLight, int packedOverlay, boolean selected) {
        ItemInHandRenderer.quad(poseStack, Minecraft.m_91087_().m_91269_().m_110104_().m_6299_(renderType), packedLight);
    }
}
