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

    public static void setShaderTexture(int unit, int textureId) {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }

    private static final com.mojang.blaze3d.vertex.PoseStack MODEL_VIEW_STACK = new com.mojang.blaze3d.vertex.PoseStack();
    private static org.joml.Matrix4f modelViewMatrix = new org.joml.Matrix4f();
    private static org.joml.Matrix4f projectionMatrix = new org.joml.Matrix4f();
    private static org.joml.Matrix4f savedProjectionMatrix = new org.joml.Matrix4f();

    public static void depthFunc(int func) {
    }

    public static void depthMask(boolean mask) {
    }

    public static void clearColor(float red, float green, float blue, float alpha) {
    }

    public static void viewport(int x, int y, int width, int height) {
    }

    public static void enableScissor(int x, int y, int width, int height) {
    }

    public static void disableScissor() {
    }

    public static boolean isOnRenderThread() {
        return true;
    }

    public static boolean isOnRenderThreadOrInit() {
        return true;
    }

    public static void assertOnRenderThread() {
    }

    public static com.mojang.blaze3d.vertex.PoseStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    public static void applyModelViewMatrix() {
        modelViewMatrix = new org.joml.Matrix4f(MODEL_VIEW_STACK.m_85850_().m_252922_());
    }

    public static org.joml.Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }

    public static org.joml.Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static void setProjectionMatrix(org.joml.Matrix4f matrix, com.mojang.blaze3d.vertex.VertexSorting sorting) {
        projectionMatrix = new org.joml.Matrix4f(matrix);
    }

    public static void backupProjectionMatrix() {
        savedProjectionMatrix = projectionMatrix;
    }

    public static void restoreProjectionMatrix() {
        projectionMatrix = savedProjectionMatrix;
    }
}
