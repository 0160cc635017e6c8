// Stand-in for Minecraft's PlayerModel: the humanoid model of a player (slim arms or not) with its outer-layer parts
// (sleeves, trousers, jacket).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart f_103374_;
    public final ModelPart f_103375_;
    public final ModelPart f_103376_;
    public final ModelPart f_103377_;
    public final ModelPart f_103378_;
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root, RenderType::m_110473_);
        this.slim = slim;
        this.f_103374_ = root.m_171324_("left_sleeve");
        this.f_103375_ = root.m_171324_("right_sleeve");
        this.f_103376_ = root.m_171324_("left_pants");
        this.f_103377_ = root.m_171324_("right_pants");
        this.f_103378_ = root.m_171324_("jacket");
    }

    /** The root part with every child the player mesh has, each empty. */
    public static ModelPart createRoot() {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        for (String name : new String[] {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg",
                "left_sleeve", "right_sleeve", "left_pants", "right_pants", "jacket", "ear", "cloak"}) {
            parts.put(name, new ModelPart(Map.of()));
        }
        return new ModelPart(parts);
    }

    public boolean slim() {
        return slim;
    }
}
