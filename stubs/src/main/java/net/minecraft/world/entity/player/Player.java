// Stand-in for Minecraft's Player: profile, abilities and the messages the player is shown.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();
    private final List<String> messages = new ArrayList<>();

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    private final Inventory inventory = new Inventory(this);

    public Inventory m_150109_() {
        return inventory;
    }

    public GameProfile m_36316_() {
        return gameProfile;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(gameProfile.getName());
    }

    public boolean m_7500_() {
        return abilities.f_35937_;
    }

    /** Shows a message in chat, or above the hotbar when actionBar is set. */
    public void m_5661_(Component message, boolean actionBar) {
        // Only records the text, tagged [chat] or [action bar], for drainMessages; in Minecraft's
        // Player this does nothing.
        messages.add((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    public void m_213846_(Component message) {
        m_5661_(message, false);
    }

    /** The messages shown to this player since the last call, oldest first. */
    public List<String> drainMessages() {
        List<String> copy = new ArrayList<>(messages);
        messages.clear();
        return copy;
    }

    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        if (m_9236_() != null) {
            m_9236_().m_6263_(this, m_20185_(), m_20186_(), m_20189_(), sound, net.minecraft.sounds.SoundSource.PLAYERS, volume, pitch);
        }
    }
}
