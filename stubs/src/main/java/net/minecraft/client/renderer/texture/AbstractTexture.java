// Stand-in for Minecraft's AbstractTexture: a texture id; no GPU texture is made here.
package net.minecraft.client.renderer.texture;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractTexture implements AutoCloseable {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    protected int f_117950_ = -1;

    public int m_117963_() {
        if (f_117950_ == -1) {
            // Ids come from a counter here, not from OpenGL.
            f_117950_ = NEXT_ID.getAndIncrement();
        }
        return f_117950_;
    }

    public void m_117964_() {
        f_117950_ = -1;
    }

    public void setFilter(boolean blur, boolean mipmap) {
        m_117960_(blur, mipmap);
    }

    public void m_117960_(boolean blur, boolean mipmap) {
    }

    @Override
    public void close() {
    }
}
