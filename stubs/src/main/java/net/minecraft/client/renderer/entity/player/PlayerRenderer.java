// Stand-in for Minecraft's PlayerRenderer: holds the player model whose parts the render events change, and its layers.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(boolean slim) {
        super(new PlayerModel<>(PlayerModel.createRoot(), slim));
    }

    @Override
    public ResourceLocation m_5478_(AbstractClientPlayer player) {
        return new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    }
}
