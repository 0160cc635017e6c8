// Stand-in for Oculus' pipeline render targets: its depth textures are the main render target's depth texture.
package net.irisshaders.iris.targets;

import com.mojang.blaze3d.pipeline.RenderTarget;

public class RenderTargets {
    private final RenderTarget main;

    public RenderTargets(RenderTarget main) {
        this.main = main;
    }

    /** The scene depth before the hands are drawn. */
    public DepthTexture getDepthTextureNoHand() {
        return new DepthTexture(main.m_83980_());
    }

    /** The current depth texture's id. */
    public int getDepthTexture() {
        return main.m_83980_();
    }
}
