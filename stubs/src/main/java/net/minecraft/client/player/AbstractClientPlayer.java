// Stand-in for Minecraft's AbstractClientPlayer.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public final ClientLevel f_108545_;

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.f_108545_ = level;
    }

    public String m_108564_() {
        return "default";
    }
}
