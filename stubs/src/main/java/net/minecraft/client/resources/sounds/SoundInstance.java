// Stand-in for Minecraft's SoundInstance.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation m_7904_();

    float m_7783_();

    float m_7769_();
}
