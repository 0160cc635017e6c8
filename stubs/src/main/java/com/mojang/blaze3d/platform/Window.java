// Stand-in for Mojang's Window: the game window's size and GUI scale (no real window is opened through it).
package com.mojang.blaze3d.platform;

public final class Window {
    private int width = 854;
    private int height = 480;
    private double guiScale = 2.0D;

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

    public double m_85449_() {
        return guiScale;
    }

    public long m_85439_() {
        return 0L;
    }

    /** Sets the framebuffer size and GUI scale, as a resize would. */
    public void resize(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }
}
