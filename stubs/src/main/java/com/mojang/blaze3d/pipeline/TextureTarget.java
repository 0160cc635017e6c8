// Stand-in for Mojang's TextureTarget: an off-screen RenderTarget of a given size; no GPU buffer is made.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean clearError) {
        super(width, height, useDepth);
    }
}
