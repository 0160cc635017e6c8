// Stand-in for Mojang's Tesselator: hands out the shared BufferBuilder.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();

    /**
     * Starts with capacity 256, far smaller than Minecraft's default tesselator buffer.
     */
    private final BufferBuilder builder = new BufferBuilder(256);

    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    public static Tesselator getInstance() {
        return m_85913_();
    }

    public BufferBuilder m_85915_() {
        return builder;
    }

    public BufferBuilder getBuilder() {
        return m_85915_();
    }

}
