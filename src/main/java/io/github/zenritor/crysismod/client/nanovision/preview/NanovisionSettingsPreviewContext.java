/*
 * Holds the scene target, the marker target and the projected height for the preview render in
 * progress, in static state shared by all callers. Calls to begin and end must be paired and may
 * nest: only the outermost begin stores its values, and only the end that brings the depth back to
 * zero clears them. The target getters return their targets only while a render is open.
 */
package io.github.zenritor.crysismod.client.nanovision.preview;

import com.mojang.blaze3d.pipeline.RenderTarget;

public final class NanovisionSettingsPreviewContext {
    private static int renderDepth;
    private static RenderTarget sceneTarget;
    private static RenderTarget markerTarget;
    private static float encodedProjectedHeight;

    private NanovisionSettingsPreviewContext() {
    }

    public static void begin(RenderTarget scene, RenderTarget marker, float projectedHeight) {
        if (renderDepth == 0) {
            sceneTarget = scene;
            markerTarget = marker;
            encodedProjectedHeight = projectedHeight;
        }
        renderDepth++;
    }

    public static void end() {
        // Clamped at zero so that an extra end() cannot make the depth negative and leave later
        // begin() calls unable to store targets.
        renderDepth = Math.max(0, renderDepth - 1);
        if (renderDepth == 0) {
            sceneTarget = null;
            markerTarget = null;
            encodedProjectedHeight = 0f;
        }
    }

    public static boolean isRendering() {
        return renderDepth > 0;
    }

    public static RenderTarget sceneTarget() {
        return isRendering() ? sceneTarget : null;
    }

    public static RenderTarget markerTarget() {
        return isRendering() ? markerTarget : null;
    }

    /**
     * Not gated by isRendering: outside a render the stored value is 0, so this returns the 0.01
     * floor.
     */
    public static float encodedProjectedHeight() {
        return Math.max(0.01f, encodedProjectedHeight);
    }
}
