// Stand-in for Minecraft's SlimeModel: a model over a baked part tree, drawn part by part.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;

public class SlimeModel<T extends net.minecraft.world.entity.Entity> extends EntityModel<T> {
    private final ModelPart root;

    public SlimeModel(ModelPart root) {
        this.root = root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public java.util.List<String> visibleParts() {
        return root.visibleChildren();
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        root.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
