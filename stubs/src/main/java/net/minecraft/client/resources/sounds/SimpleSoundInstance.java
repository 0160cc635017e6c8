// Stand-in for Minecraft's SimpleSoundInstance.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final float volume;
    private final float pitch;

    /**
     * Only id, volume and pitch are kept; the game's instance also holds category, position,
     * looping and attenuation.
     */
    public SimpleSoundInstance(ResourceLocation location, float volume, float pitch) {
        this.location = location;
        this.volume = volume;
        this.pitch = pitch;
    }

    public static SimpleSoundInstance m_119752_(SoundEvent sound, float pitch) {
        return m_119755_(sound, pitch, 0.25F);
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return m_119752_(sound, pitch);
    }

    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.m_11660_(), volume, pitch);
    }

    @Override
    public ResourceLocation m_7904_() {
        return location;
    }

    @Override
    public float m_7783_() {
        return pitch;
    }

    @Override
    public float m_7769_() {
        return volume;
    }
}
