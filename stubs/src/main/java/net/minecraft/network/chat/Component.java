// Stand-in for Minecraft's chat Component: literal or translatable text with appended siblings.
package net.minecraft.network.chat;

public interface Component {
    String m_6111_();

    default String getString() {
        return m_6111_();
    }

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent literal(String text) {
        return m_237113_(text);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return m_237115_(key);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent m_237119_() {
        return new MutableComponent("", null, new Object[0]);
    }
}
