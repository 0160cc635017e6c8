// Stand-in for Minecraft's SoundManager: records what was played (nothing is heard here).
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

import java.util.ArrayList;
import java.util.List;

public class SoundManager {
    private final List<String> played = new ArrayList<>();

    public void m_120367_(SoundInstance sound) {
        played.add(sound.m_7904_() + " pitch=" + sound.m_7783_());
    }

    public void play(SoundInstance sound) {
        m_120367_(sound);
    }

    /**
     * Stopping only drops the first matching record; nothing is playing to stop.
     */
    public void m_120399_(SoundInstance sound) {
        played.remove(sound.m_7904_() + " pitch=" + sound.m_7783_());
    }

    public List<String> drainPlayed() {
        List<String> copy = new ArrayList<>(played);
        played.clear();
        return copy;
    }
}
