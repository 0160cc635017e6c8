// Stand-in for Minecraft's KeyMapping: a named key whose presses the launcher's key lines set.
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final int defaultKey;
    private final String category;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int defaultKey, String category) {
        this.name = name;
        this.defaultKey = defaultKey;
        this.category = category;
        synchronized (ALL) {
            ALL.put(name, this);
        }
    }

    public KeyMapping(String name, com.mojang.blaze3d.platform.InputConstants.Type type, int defaultKey, String category) {
        this(name, defaultKey, category);
    }

    public static KeyMapping byName(String name) {
        synchronized (ALL) {
            return ALL.get(name);
        }
    }

    public static java.util.Collection<KeyMapping> all() {
        synchronized (ALL) {
            return java.util.List.copyOf(ALL.values());
        }
    }

    /** Whether a raw key event is this mapping's key. */
    public boolean m_90832_(int keyCode, int scanCode) {
        // Compares only with the default key and ignores the scan code; Minecraft compares with
        // the key currently bound.
        return keyCode == defaultKey;
    }

    public String m_90860_() {
        return name;
    }

    public String getName() {
        return name;
    }

    public String m_90858_() {
        return category;
    }

    public int defaultKey() {
        return defaultKey;
    }

    public boolean m_90857_() {
        return isDown;
    }

    public boolean isDown() {
        return m_90857_();
    }

    /** A press: the key goes down and one click is counted. */
    public void press() {
        isDown = true;
        clickCount++;
    }

    /**
     * Counts a click when the key goes down; Minecraft's setDown only sets the state.
     */
    public void m_7249_(boolean down) {
        if (down && !isDown) {
            clickCount++;
        }
        isDown = down;
    }

    public void setDown(boolean down) {
        m_7249_(down);
    }

    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean consumeClick() {
        return m_90859_();
    }

    @Override
    public int compareTo(KeyMapping other) {
        return name.compareTo(other.name);
    }
}
