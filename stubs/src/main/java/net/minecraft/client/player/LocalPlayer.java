// Stand-in for Minecraft's LocalPlayer: the client's own player, moved by its Input.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public Input f_108618_;

    public LocalPlayer(ClientLevel level, GameProfile profile, Input input) {
        super(level, profile);
        this.f_108618_ = input;
    }

    /** Reads the input, then applies jumping, sneaking and walking as the client's movement step does. */
    public void m_8107_() {
        // Fixed 0.3 here; Minecraft adds the Swift Sneak bonus.
        f_108618_.m_214106_(isMovingSlowly(), 0.3F);
        m_20260_(f_108618_.f_108573_);
        f_20900_ = f_108618_.f_108566_;
        f_20902_ = f_108618_.f_108567_;
        xxa = f_20900_;
        zza = f_20902_;
        m_6862_(f_108618_.f_108572_);
        if (f_108618_.f_108572_ && m_20096_()) {
            m_6135_();
        }
    }

    /** Whether the movement input is slowed: while crouching. */
    public boolean isMovingSlowly() {
        return m_6047_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        m_8107_();
    }
}
