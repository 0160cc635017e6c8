// Stand-in for Mojang's RenderSystem: the GL state calls the code makes; they change nothing here except the
// shader colour and textures, which they remember.
package com.mojang.blaze3d.systems;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import java.util.function.Supplier;

public final class RenderSystem {
    private static final float[] SHADER_COLOR = {1.0F, 1.0F, 1.0F, 1.0F};
    private static final ResourceLocation[] SHADER_TEXTURES = new ResourceLocation[12];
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
        SHADER_COLOR[0] = red;
        SHADER_COLOR[1] = green;
        SHADER_COLOR[2] = blue;
        SHADER_COLOR[3] = alpha;
    }

    public static float[] getShaderColor() {
        return SHADER_COLOR.clone();
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        SHADER_TEXTURES[unit] = texture;
    }

    public static ResourceLocation getShaderTexture(int unit) {
        return SHADER_TEXTURES[unit];
    }
}
