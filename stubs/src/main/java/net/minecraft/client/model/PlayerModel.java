// Stand-in for Minecraft's PlayerModel: the humanoid model of a player (slim arms or not).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root, RenderType::m_110473_);
        this.slim = slim;
    }

    public boolean slim() {
        return slim;
    }
}
