/*
 * Finds, through reflection, the depth textures held by the Iris rendering pipeline and returns
 * their integer texture ids. It returns the caller's id instead when no shader pack is active,
 * when the pipeline is not exactly IrisRenderingPipeline, or when any reflective step fails. Both
 * public lookups go through targetsOrNull, which resolves the shared Method and Field handles
 * once. The first failure sets unavailable, and that flag is never cleared, so every later call
 * returns the fallback without touching Iris again.
 */
package io.github.zenritor.crysisscopeadspatch.render;

import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanogeo.NanoGeoShaderpackCompatibility;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.slf4j.Logger;

public final class OculusPreHandDepth {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static boolean resolved;
    /**
     * Set on the first reflective failure and never cleared. Both lookups check it before doing
     * any work.
     */
    private static boolean unavailable;
    /**
     * Makes the info line about the pre-hand depth print once instead of on every successful call.
     */
    private static boolean logged;
    private static Method getPipelineManager;
    private static Method getPipelineNullable;
    private static Field renderTargets;
    private static Method getDepthTextureNoHand;
    private static Method getCurrentDepthTexture;
    private static Method getTextureId;

    private OculusPreHandDepth() {
    }

    public static int textureOr(int fallbackTexture) {
        Object targets = targetsOrNull();
        if (targets == null) {
            return fallbackTexture;
        }
        if (!NanoGeoShaderpackCompatibility.isShaderPackActive() || unavailable) {
            return fallbackTexture;
        }
        try {
            Object depth = getDepthTextureNoHand.invoke(targets);
            int texture = (int) getTextureId.invoke(depth);
            // Ids of zero or below are treated as unusable, so a returned 0 gives back
            // fallbackTexture.
            if (texture <= 0) {
                return fallbackTexture;
            }
            if (!logged) {
                logged = true;
                LOGGER.info("[CrysisScopeFix] NanoVision entity extraction uses Oculus pre-hand scene depth");
            }
            return texture;
        } catch (Throwable throwable) {
            unavailable = true;
            LOGGER.warn("[CrysisScopeFix] Oculus pre-hand depth unavailable; keeping Minecraft scene depth", throwable);
            return fallbackTexture;
        }
    }

    public static int currentTextureOr(int fallbackTexture) {
        Object targets = targetsOrNull();
        if (targets == null) {
            return fallbackTexture;
        }
        try {
            // The invoke result is cast straight to int. Any Throwable from the call or the cast
            // sets unavailable, which also turns textureOr into a pure fallback from then on.
            int texture = (int) getCurrentDepthTexture.invoke(targets);
            return texture > 0 ? texture : fallbackTexture;
        } catch (Throwable throwable) {
            unavailable = true;
            LOGGER.warn(
                    "[CrysisScopeFix] Oculus current hand depth unavailable; keeping Minecraft scene depth",
                    throwable);
            return fallbackTexture;
        }
    }

    private static Object targetsOrNull() {
        if (!NanoGeoShaderpackCompatibility.isShaderPackActive() || unavailable) {
            return null;
        }
        try {
            resolve();
            Object manager = getPipelineManager.invoke(null);
            Object pipeline = getPipelineNullable.invoke(manager);
            // Only an exact IrisRenderingPipeline is accepted, because renderTargets was looked up
            // as a field declared on that class. A null pipeline or any other type, subclasses
            // included, returns null.
            if (pipeline == null
                    || !"net.irisshaders.iris.pipeline.IrisRenderingPipeline"
                    .equals(pipeline.getClass().getName())) {
                return null;
            }
            return renderTargets.get(pipeline);
        } catch (Throwable throwable) {
            unavailable = true;
            LOGGER.warn("[CrysisScopeFix] Oculus render targets unavailable; keeping Minecraft scene depth", throwable);
            return null;
        }
    }

    /**
     * Fills the handles in order and sets resolved only at the end. If a lookup throws, resolved
     * stays false, but the caller then sets unavailable, so resolution is never retried.
     */
    private static void resolve() throws ReflectiveOperationException {
        if (resolved) {
            return;
        }
        Class<?> irisClass = Class.forName("net.irisshaders.iris.Iris");
        getPipelineManager = irisClass.getMethod("getPipelineManager");
        Class<?> managerClass = Class.forName("net.irisshaders.iris.pipeline.PipelineManager");
        getPipelineNullable = managerClass.getMethod("getPipelineNullable");
        Class<?> pipelineClass = Class.forName("net.irisshaders.iris.pipeline.IrisRenderingPipeline");
        renderTargets = pipelineClass.getDeclaredField("renderTargets");
        renderTargets.setAccessible(true);
        Class<?> targetsClass = Class.forName("net.irisshaders.iris.targets.RenderTargets");
        getDepthTextureNoHand = targetsClass.getMethod("getDepthTextureNoHand");
        // This handle backs currentTextureOr, while getDepthTextureNoHand backs textureOr.
        getCurrentDepthTexture = targetsClass.getMethod("getDepthTexture");
        Class<?> depthTextureClass = Class.forName("net.irisshaders.iris.targets.DepthTexture");
        getTextureId = depthTextureClass.getMethod("getTextureId");
        resolved = true;
    }
}
