// Stand-in for Minecraft's ModelPart: a posed part (offset, rotation, visibility) with its boxes and named children.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Vector3f;
import org.joml.Vector4f;

import java.util.LinkedHashMap;
import java.util.List;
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
    /**
     * This stub never reads this flag. In the game, a part with this flag set skips drawing its
     * own boxes but still draws its children.
     */
    public boolean f_233556_;
    private final List<float[]> cubes;
    private final Map<String, ModelPart> children;
    private String name = "";

    public ModelPart(Map<String, ModelPart> children) {
        this(List.of(), children);
    }

    /** A part of boxes, each {x, y, z, width, height, depth} in model pixels, with its children. */
    public ModelPart(List<float[]> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = new LinkedHashMap<>(children);
        this.children.forEach((childName, child) -> child.name = childName);
    }

    /** The name its parent holds it under. */
    public String name() {
        return name;
    }

    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new java.util.NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** The names of the visible children. */
    public List<String> visibleChildren() {
        return children.values().stream().filter(child -> child.f_104207_).map(ModelPart::name).toList();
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
        // This stub does not apply the three scale fields. The game's part also scales the pose by
        // them when any of them differs from 1.
        poseStack.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) {
            poseStack.m_252781_(new org.joml.Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
    }

    public void m_104301_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay) {
        m_104306_(poseStack, consumer, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    /** Renders the part's boxes, then its children. */
    public void m_104306_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        if (!f_104207_) {
            return;
        }
        poseStack.m_85836_();
        m_104299_(poseStack);
        for (float[] cube : cubes) {
            renderCube(poseStack.m_85850_(), consumer, cube, packedLight, packedOverlay, red, green, blue, alpha);
        }
        for (ModelPart child : children.values()) {
            child.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
        }
        poseStack.m_85849_();
    }

    /** One box as the game's cube draws it: six faces of four vertices, each placed and lit by the pose. */
    private static void renderCube(PoseStack.Pose pose, VertexConsumer consumer, float[] cube, int packedLight, int packedOverlay,
                                   float red, float green, float blue, float alpha) {
        for (int axis = 0; axis < 3; axis++) {
            for (int side = 0; side < 2; side++) {
                float[] normal = new float[3];
                normal[axis] = side * 2 - 1;
                Vector3f faceNormal = pose.m_252943_().transform(new Vector3f(normal));
                for (int corner = 0; corner < 4; corner++) {
                    float[] at = new float[3];
                    at[axis] = side;
                    at[(axis + 1) % 3] = corner >> 1;
                    at[(axis + 2) % 3] = (corner ^ corner >> 1) & 1;
                    // In this stub, the texture coordinates on every face run from 0 to 1. In the
                    // game, each face maps onto the box's own region of the texture.
                    Vector4f position = pose.m_252922_().transform(new Vector4f((cube[0] + at[0] * cube[3]) / 16.0F,
                            (cube[1] + at[1] * cube[4]) / 16.0F, (cube[2] + at[2] * cube[5]) / 16.0F, 1.0F));
                    consumer.m_5954_(position.x(), position.y(), position.z(), red, green, blue, alpha, at[(axis + 1) % 3],
                            at[(axis + 2) % 3], packedOverlay, packedLight, faceNormal.x(), faceNormal.y(), faceNormal.z());
                }
            }
        }
    }
}
