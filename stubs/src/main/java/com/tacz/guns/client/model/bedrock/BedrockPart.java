// Stand-in for TACZ's BedrockPart: one part of a bedrock gun model with its offset, rotation, scale and visibility.
// It holds no cubes, so rendering it draws nothing.
package com.tacz.guns.client.model.bedrock;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.item.ItemDisplayContext;
import org.joml.Quaternionf;

public class BedrockPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;

    /** Moves the pose into this part's frame: offset in sixteenths of a block, rotation Z-Y-X, then scale. */
    public void translateAndRotateAndScale(PoseStack poseStack) {
        poseStack.m_252880_(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.m_252781_(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        poseStack.m_85841_(xScale, yScale, zScale);
    }

    /**
     * Draws nothing even when visible; TACZ's part draws its cubes and children.
     */
    public void render(PoseStack poseStack, ItemDisplayContext displayContext, VertexConsumer consumer,
                       int packedLight, int packedOverlay) {
    }
}
