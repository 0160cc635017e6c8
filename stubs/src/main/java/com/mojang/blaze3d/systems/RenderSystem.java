// Stand-in for Mojang's RenderSystem: the GL state calls the code makes; they change nothing here (the shader set,
// the projection and model-view matrices and the vertex sorting are remembered, since callers read them back).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;
import net.minecraft.resources.ResourceLocation;

import java.util.function.Supplier;

public final class RenderSystem {
    private static ShaderInstance shader;
    private static final PoseStack MODEL_VIEW_STACK = new PoseStack();
    private static final Matrix4f MODEL_VIEW_MATRIX = new Matrix4f();
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.f_276450_;
    private static Matrix4f savedProjectionMatrix = new Matrix4f();
    private static VertexSorting savedVertexSorting = VertexSorting.f_276450_;

    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void blendFuncSeparate(int sourceRgb, int destinationRgb, int sourceAlpha, int destinationAlpha) {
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

    /**
     * The colour is dropped, where Minecraft keeps it for getShaderColor.
     */
    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }

    /** The client runs its render work on the thread that calls it, so every thread counts as the render thread. */
    public static void assertOnRenderThread() {
    }

    public static void depthMask(boolean flag) {
    }

    public static void clearDepth(double depth) {
    }

    public static void viewport(int x, int y, int width, int height) {
    }

    public static void setShaderTexture(int unit, int textureId) {
    }

    public static PoseStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    public static void applyModelViewMatrix() {
        MODEL_VIEW_MATRIX.set(MODEL_VIEW_STACK.m_85850_().m_252922_());
    }

    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW_MATRIX;
    }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projectionMatrix = new Matrix4f(matrix);
        vertexSorting = sorting;
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static VertexSorting getVertexSorting() {
        return vertexSorting;
    }

    public static void backupProjectionMatrix() {
        savedProjectionMatrix = projectionMatrix;
        savedVertexSorting = vertexSorting;
    }

    public static void restoreProjectionMatrix() {
        projectionMatrix = savedProjectionMatrix;
        vertexSorting = savedVertexSorting;
    }


    public static void depthFunc(int func) {
    }

    public static void clearColor(float red, float green, float blue, float alpha) {
    }

    public static void enableScissor(int x, int y, int width, int height) {
    }

    public static void disableScissor() {
    }

    /**
     * Fixed true, where Minecraft compares the calling thread with its render thread; the OrInit
     * form there also accepts the init phase.
     */
    public static boolean isOnRenderThread() {
        return true;
    }

    public static boolean isOnRenderThreadOrInit() {
        return true;
    }
}
