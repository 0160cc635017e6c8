// Stand-in for Mojang's RenderSystem: the GL state calls the code makes; they change nothing here (the shader set
// is remembered, since callers read it back).
package com.mojang.blaze3d.systems;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import java.util.function.Supplier;

public final class RenderSystem {
    private static ShaderInstance shader;

    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
    }

    public static void clear(int mask, boolean checkError) {
    }

    public static void clearStencil(int value) {
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }
}
