/*
 * Times each vanilla renderLevel call as the WORLD_TOTAL section of NanovisionComparativeProfiler.
 * The HEAD hook opens a section and keeps its token in an instance field. The RETURN hook closes
 * that token and clears the field, so the two hooks work as a pair on the same LevelRenderer.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.zenritor.crysisscopeadspatch.debug.NanovisionComparativeProfiler;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Clock the complete vanilla world renderer. The child mixins measure marker and entity
 * stages separately; this method therefore shows both disjoint and total world costs.
 */
@Mixin(value = LevelRenderer.class, priority = 800)
public abstract class LevelRendererComparativeProfilerMixin {
    /**
     * Holds a token only between the HEAD and RETURN hooks of one renderLevel call, and is null
     * otherwise.
     */
    private NanovisionComparativeProfiler.Token crysisscopefix$worldProfile;

    /**
     * require = 1 makes Mixin fail when renderLevel cannot be matched, so timing is never dropped
     * without notice. The handler's parameters mirror the target's, with CallbackInfo last.
     */
    @Inject(method = "renderLevel", at = @At("HEAD"), require = 1)
    private void crysisscopefix$beginWorldProfile(
            PoseStack poseStack,
            float partialTick,
            long finishTimeNano,
            boolean renderBlockOutline,
            Camera camera,
            GameRenderer gameRenderer,
            LightTexture lightTexture,
            Matrix4f projectionMatrix,
            CallbackInfo ci
    ) {
        crysisscopefix$worldProfile =
                NanovisionComparativeProfiler.beginSection(NanovisionComparativeProfiler.Section.WORLD_TOTAL);
    }

    @Inject(method = "renderLevel", at = @At("RETURN"), require = 1)
    private void crysisscopefix$endWorldProfile(
            PoseStack poseStack,
            float partialTick,
            long finishTimeNano,
            boolean renderBlockOutline,
            Camera camera,
            GameRenderer gameRenderer,
            LightTexture lightTexture,
            Matrix4f projectionMatrix,
            CallbackInfo ci
    ) {
        // The RETURN injection runs before every return instruction, so each normal exit closes
        // the section. true is passed because renderLevel returns void and has no result to
        // forward.
        NanovisionComparativeProfiler.endSection(crysisscopefix$worldProfile, true);
        // Clearing the field keeps a finished token from being handed to endSection a second time.
        crysisscopefix$worldProfile = null;
    }
}
