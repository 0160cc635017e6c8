/*
 * Draws a fixed debug geo model beside the local player after the player renders, but only while
 * the debug-render config flag is on. It gets the baked model from NanoGeoBakedModelCache and
 * picks either the armor texture or a checker texture. It resolves a RenderType through its own
 * NanoGeoTextureCache and draws with NanoGeoRenderer.renderStatic. Each lookup is timed as a
 * NanoGeoProfiler section. The profiler frame begins only after every early return, so no return
 * skips the endFrameIfOwned call.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

public final class NanoGeoDebugRenderHandler {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation DEBUG_MODEL = new ResourceLocation("crysismod", "nanogeo/nanosuit_armor.json");
    private static final ResourceLocation DEBUG_TEXTURE = new ResourceLocation("crysismod", "textures/armor/nanosuit_texture.png");

    private final NanoGeoRenderer renderer = new NanoGeoRenderer();
    private final NanoGeoTextureCache textureCache = new NanoGeoTextureCache();
    private boolean loggedRenderType;

    @SubscribeEvent
    public void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        if (!NanoGeoClientConfig.nanoGeoDebugRenderEnabled()) {
            return;
        }
        Player player = event.getEntity();
        // Only the player that is the same object as Minecraft.m_91087_().f_91074_ gets the debug
        // model; every other rendered player is skipped.
        if (player == null || player != Minecraft.m_91087_().f_91074_) {
            return;
        }

        // Returns without drawing while the cache holds no baked model for DEBUG_MODEL, so nothing
        // is drawn until one is present.
        NanoGeoBakedModel bakedModel = NanoGeoBakedModelCache.INSTANCE.getBakedModelOrNull(DEBUG_MODEL);
        if (bakedModel == null) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource bufferSource = event.getMultiBufferSource();

        // The returned flag goes to endFrameIfOwned at the end, so a frame is closed only by the
        // call that opened it.
        boolean ownedProfilerFrame = NanoGeoProfiler.INSTANCE.beginFrameIfNeeded(NanoGeoProfiler.PassType.STATIC);
        // The checker texture needs both UV debug flags on; if either one is off, DEBUG_TEXTURE is
        // used.
        ResourceLocation texture = NanoGeoClientConfig.nanoGeoDebugUv() && NanoGeoClientConfig.nanoGeoDebugUvRenderChecker()
            ? MissingTextureAtlasSprite.m_118071_()
            : DEBUG_TEXTURE;
        NanoGeoClientConfig.NanoGeoDebugRenderType renderType = NanoGeoClientConfig.nanoGeoDebugRenderType();

        long textureLookupStart = NanoGeoProfiler.INSTANCE.beginSection(NanoGeoProfilerSection.TEXTURE_LOOKUP);
        RenderType resolvedRenderType = textureCache.getOrCreateRenderType(texture, renderType);
        NanoGeoProfiler.INSTANCE.endSection(NanoGeoProfilerSection.TEXTURE_LOOKUP, textureLookupStart);

        long bufferLookupStart = NanoGeoProfiler.INSTANCE.beginSection(NanoGeoProfilerSection.BUFFER_LOOKUP);
        VertexConsumer vertexConsumer = bufferSource.m_6299_(resolvedRenderType);
        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.RENDERTYPE_LOOKUPS);
        NanoGeoProfiler.INSTANCE.endSection(NanoGeoProfilerSection.BUFFER_LOOKUP, bufferLookupStart);

        // Logs once per handler instance: loggedRenderType is never reset, so turning the log flag
        // off and on again does not log a second time.
        if (NanoGeoClientConfig.nanoGeoDebugLogResources() && !loggedRenderType) {
            loggedRenderType = true;
            LOGGER.info("[CrysisMod][NanoGeo] Debug static render model={} texture={} renderType={}", DEBUG_MODEL, texture, renderType);
        }

        // Place debug model slightly to the side for easy inspection.
        poseStack.m_85836_();
        poseStack.m_85837_(0.70D, 0.0D, 0.0D);
        renderer.renderStatic(
            bakedModel,
            new NanoGeoRenderContext(poseStack, bufferSource, event.getPackedLight(), 0),
            vertexConsumer,
            1.0f,
            1.0f,
            1.0f,
            1.0f
        );
        poseStack.m_85849_();
        NanoGeoProfiler.INSTANCE.endFrameIfOwned(ownedProfilerFrame);
    }
}
