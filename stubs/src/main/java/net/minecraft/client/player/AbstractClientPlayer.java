// Stand-in for Minecraft's AbstractClientPlayer: a player on the client, with the FOV modifier its speed gives.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.ForgeHooksClient;

public abstract class AbstractClientPlayer extends Player {
    public final ClientLevel f_108545_;

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.f_108545_ = level;
    }

    public String m_108564_() {
        // Always default here; Minecraft answers slim for slim-armed skins.
        return "default";
    }

    /** The FOV modifier: wider while flying and with speed above walking speed; listeners may replace it. */
    public float m_108565_() {
        float modifier = m_150110_().f_35935_ ? 1.1F : 1.0F;
        modifier *= ((float) m_21133_(Attributes.f_22279_) / m_150110_().m_35947_() + 1.0F) / 2.0F;
        return ForgeHooksClient.getFieldOfViewModifier(this, modifier);
    }
}
