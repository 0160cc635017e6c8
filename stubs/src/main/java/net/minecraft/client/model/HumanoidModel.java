// Stand-in for Minecraft's HumanoidModel: the biped parts, copied pose to pose.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import java.util.List;
import java.util.function.Function;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_;
    public final ModelPart f_102809_;
    public final ModelPart f_102810_;
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    public final ModelPart f_102813_;
    public final ModelPart f_102814_;
    public ArmPose f_102815_ = ArmPose.EMPTY;
    public ArmPose f_102816_ = ArmPose.EMPTY;
    public boolean f_102817_;
    public float f_102818_;

    public HumanoidModel(ModelPart root) {
        this(root, RenderType::m_110458_);
    }

    public HumanoidModel(ModelPart root, Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
        this.f_102808_ = root.m_171324_("head");
        this.f_102809_ = root.m_171324_("hat");
        this.f_102810_ = root.m_171324_("body");
        this.f_102811_ = root.m_171324_("right_arm");
        this.f_102812_ = root.m_171324_("left_arm");
        this.f_102813_ = root.m_171324_("right_leg");
        this.f_102814_ = root.m_171324_("left_leg");
    }

    protected Iterable<ModelPart> m_5607_() {
        return List.of(f_102808_);
    }

    protected Iterable<ModelPart> m_5608_() {
        return List.of(f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // This stub only turns the head, converting degrees to radians, and copies that pose to
        // the hat. The game's model also poses the arms, legs and body from limb swing, arm poses,
        // crouching and swimming.
        f_102808_.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        f_102808_.f_104203_ = headPitch * ((float) Math.PI / 180F);
        f_102809_.m_104315_(f_102808_);
    }

    public void m_102872_(HumanoidModel<T> model) {
        super.m_102624_(model);
        model.f_102815_ = f_102815_;
        model.f_102816_ = f_102816_;
        model.f_102817_ = f_102817_;
        model.f_102808_.m_104315_(f_102808_);
        model.f_102809_.m_104315_(f_102809_);
        model.f_102810_.m_104315_(f_102810_);
        model.f_102811_.m_104315_(f_102811_);
        model.f_102812_.m_104315_(f_102812_);
        model.f_102813_.m_104315_(f_102813_);
        model.f_102814_.m_104315_(f_102814_);
    }

    public void m_8009_(boolean visible) {
        f_102808_.f_104207_ = visible;
        f_102809_.f_104207_ = visible;
        f_102810_.f_104207_ = visible;
        f_102811_.f_104207_ = visible;
        f_102812_.f_104207_ = visible;
        f_102813_.f_104207_ = visible;
        f_102814_.f_104207_ = visible;
    }

    @Override
    public List<String> visibleParts() {
        List<String> visible = new java.util.ArrayList<>();
        for (Iterable<ModelPart> parts : List.of(m_5607_(), m_5608_())) {
            for (ModelPart part : parts) {
                if (part.f_104207_) {
                    visible.add(part.name());
                }
            }
        }
        return visible;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Draws the head and body parts at full size. The game's model scales and shifts the head
        // and the body separately when the young flag is set.
        for (ModelPart part : m_5607_()) {
            part.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        }
        for (ModelPart part : m_5608_()) {
            part.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        }
    }

    public enum ArmPose { EMPTY, ITEM, BLOCK, BOW_AND_ARROW, THROW_SPEAR, CROSSBOW_CHARGE, CROSSBOW_HOLD, SPYGLASS, TOOT_HORN, BRUSH }
}
