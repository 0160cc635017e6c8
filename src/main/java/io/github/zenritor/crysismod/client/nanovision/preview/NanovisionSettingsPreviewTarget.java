/*
 * Owns two offscreen render targets, scene and marker, sized like the main target. Both getters
 * call ensureTargets, which creates the pair lazily and recreates it whenever the main target's
 * size changes. prepareScene clears both to transparent black and leaves the scene target bound,
 * with depth on and blend off, ready for drawing. close releases them and may be called at any
 * time.
 */
package io.github.zenritor.crysismod.client.nanovision.preview;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;

public final class NanovisionSettingsPreviewTarget {
    private static RenderTarget sceneTarget;
    private static RenderTarget markerTarget;
    /**
     * Size the targets were created at; it is 0 when none exist.
     */
    private static int width;
    private static int height;

    private NanovisionSettingsPreviewTarget() {}

    public static RenderTarget prepareScene() {
        Minecraft minecraft = Minecraft.m_91087_();
        RenderTarget scene = sceneTarget();
        RenderTarget marker = markerTarget();
        // Returns null, with nothing cleared or bound, when there is no main target and so no
        // targets.
        if (scene == null || marker == null || minecraft.m_91385_() == null) return null;

        // The marker target is cleared first so that the scene target is the one left bound for
        // writing.
        marker.m_83947_(true);
        RenderSystem.clearColor(0.0F, 0.0F, 0.0F, 0.0F);
        RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
        scene.m_83947_(true);
        RenderSystem.clearColor(0.0F, 0.0F, 0.0F, 0.0F);
        RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        return scene;
    }

    public static RenderTarget sceneTarget() {
        ensureTargets();
        return sceneTarget;
    }

    public static RenderTarget markerTarget() {
        ensureTargets();
        return markerTarget;
    }

    private static void ensureTargets() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.m_91385_() == null) return;

        int targetWidth = minecraft.m_91385_().f_83915_;
        int targetHeight = minecraft.m_91385_().f_83916_;
        // The pair is rebuilt when either target is missing or the main target has changed size,
        // for example after a window resize; otherwise it is reused.
        if (sceneTarget != null && markerTarget != null && width == targetWidth && height == targetHeight) return;

        close();
        sceneTarget = new TextureTarget(targetWidth, targetHeight, true, Minecraft.f_91002_);
        sceneTarget.m_83931_(0.0F, 0.0F, 0.0F, 0.0F);
        // Linear filtering is set only on the scene target, which the renderer samples when
        // copying back to the screen.
        sceneTarget.m_83936_(GL11.GL_LINEAR);
        markerTarget = new TextureTarget(targetWidth, targetHeight, true, Minecraft.f_91002_);
        markerTarget.m_83931_(0.0F, 0.0F, 0.0F, 0.0F);
        width = targetWidth;
        height = targetHeight;
    }

    public static void close() {
        if (sceneTarget != null) {
            sceneTarget.m_83930_();
            sceneTarget = null;
        }
        if (markerTarget != null) {
            markerTarget.m_83930_();
            markerTarget = null;
        }
        width = 0;
        height = 0;
    }
}
