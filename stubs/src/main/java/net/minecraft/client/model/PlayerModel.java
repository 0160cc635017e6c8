// Stand-in for Minecraft's PlayerModel: the humanoid model of a player (slim arms or not) with its outer-layer parts
// (sleeves, trousers, jacket).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;

import java.util.List;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart f_103374_;
    public final ModelPart f_103375_;
    public final ModelPart f_103376_;
    public final ModelPart f_103377_;
    public final ModelPart f_103378_;
    private final boolean slim;

    /**
     * Unlike the game's model, this stub does not override the animation setup. So the sleeves,
     * trousers and jacket keep their own pose instead of copying the arms, legs and body.
     */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root, RenderType::m_110473_);
        this.slim = slim;
        this.f_103374_ = root.m_171324_("left_sleeve");
        this.f_103375_ = root.m_171324_("right_sleeve");
        this.f_103376_ = root.m_171324_("left_pants");
        this.f_103377_ = root.m_171324_("right_pants");
        this.f_103378_ = root.m_171324_("jacket");
    }

    /** The root part with every child the player mesh has. */
    public static ModelPart createRoot() {
        return new EntityModelSet().m_171103_(ModelLayers.f_171162_);
    }

    @Override
    protected Iterable<ModelPart> m_5608_() {
        return List.of(f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_, f_103376_, f_103377_, f_103374_,
                f_103375_, f_103378_);
    }

    @Override
    public void m_8009_(boolean visible) {
        super.m_8009_(visible);
        f_103374_.f_104207_ = visible;
        f_103375_.f_104207_ = visible;
        f_103376_.f_104207_ = visible;
        f_103377_.f_104207_ = visible;
        f_103378_.f_104207_ = visible;
    }

    public boolean slim() {
        return slim;
    }
}
