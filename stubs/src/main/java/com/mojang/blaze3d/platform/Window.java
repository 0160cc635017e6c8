// Stand-in for Mojang's Window: the game window's size and GUI scale (no real window is opened through it).
package com.mojang.blaze3d.platform;

public final class Window {
    /**
     * Fixed here; Mojang's tracks the window.
     */
    private final int width = 854;
    private final int height = 480;
    private final double guiScale = 2.0D;

    public int m_85445_() {
        return (int) Math.ceil(width / guiScale);
    }

    public int m_85446_() {
        return (int) Math.ceil(height / guiScale);
    }

    public int getGuiScaledWidth() {
        return m_85445_();
    }

    public int getGuiScaledHeight() {
        return m_85446_();
    }

    public int m_85441_() {
        return width;
    }

    public int m_85442_() {
        return height;
    }
}
