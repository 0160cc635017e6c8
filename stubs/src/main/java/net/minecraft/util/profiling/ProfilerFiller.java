// Stand-in for Minecraft's ProfilerFiller: profiler sections, not recorded here.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {
    };

    default void m_6180_(String name) {
    }

    default void m_7238_() {
    }

    default void m_6182_(String name) {
    }
}
