// Stand-in for Minecraft's ModelPart: a posed part (offset, rotation, visibility) with named children.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ModelPart {
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    public float f_233553_ = 1.0F;
    public float f_233554_ = 1.0F;
    public float f_233555_ = 1.0F;
    public boolean f_104207_ = true;
    public boolean f_233556_;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) {
        this.children = new LinkedHashMap<>(children);
    }

    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new java.util.NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public boolean m_233562_(String name) {
        return children.containsKey(name);
    }

    public void m_104315_(ModelPart other) {
        f_104203_ = other.f_104203_;
        f_104204_ = other.f_104204_;
        f_104205_ = other.f_104205_;
        f_104200_ = other.f_104200_;
        f_104201_ = other.f_104201_;
        f_104202_ = other.f_104202_;
    }

    public void m_104227_(float x, float y, float z) {
        f_104200_ = x;
        f_104201_ = y;
        f_104202_ = z;
    }

    public void m_171327_(float xRot, float yRot, float zRot) {
        f_104203_ = xRot;
        f_104204_ = yRot;
        f_104205_ = zRot;
    }

    /** Moves the pose to this part's pivot and rotation. */
    public void m_104299_(PoseStack poseStack) {
        poseStack.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) {
            poseStack.m_252781_(new org.joml.Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
    }

    public void m_104301_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay) {
        m_104306_(poseStack, consumer, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    /** Renders the part's children; its own cubes are not kept here. */
    public void m_104306_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        if (!f_104207_) {
            return;
        }
        poseStack.m_85836_();
        m_104299_(poseStack);
        for (ModelPart child : children.values()) {
            child.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
        }
        poseStack.m_85849_();
    }
}
