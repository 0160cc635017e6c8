// Stand-in for Minecraft's PlayerRenderer: holds the player model whose parts the render events change.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;

public class PlayerRenderer {
    private final PlayerModel<AbstractClientPlayer> model;

    public PlayerRenderer(boolean slim) {
        this.model = new PlayerModel<>(PlayerModel.createRoot(), slim);
    }

    public PlayerModel<AbstractClientPlayer> m_7200_() {
        return model;
    }
}
