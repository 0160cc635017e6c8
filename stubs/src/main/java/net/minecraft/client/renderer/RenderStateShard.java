// Stand-in for Minecraft's RenderStateShard: a named piece of render state with its setup and clear actions.
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
    protected final String f_110133_;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.f_110133_ = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void m_110185_() {
        setupState.run();
    }

    public void m_110188_() {
        clearState.run();
    }

    @Override
    public String toString() {
        return f_110133_;
    }
}
