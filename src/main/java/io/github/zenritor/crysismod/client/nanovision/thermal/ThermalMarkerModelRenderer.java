/*
 * Draws a living entity's model into the thermal marker pass and, when asked, counts the vertices
 * it emits. The route depends on the visual preset and on whether the settings preview is
 * rendering. The atlas route, or a per-texture V3 fallback, writes to ThermalMarkerBufferSource;
 * the V3 preview fallback and the legacy route write to the caller's bufferSource. Each call flags
 * the frame as having a marker source and times itself as MARKER_MODEL. A tracing call or active
 * mob-model profiling wraps the consumer in a counter and yields a vertex count and route name.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;
import io.github.zenritor.crysismod.client.nanovision.debug.NanovisionPerformanceProfiler;
import io.github.zenritor.crysismod.client.nanovision.preview.NanovisionSettingsPreviewContext;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public final class ThermalMarkerModelRenderer {
    private ThermalMarkerModelRenderer() {}

    public static <T extends LivingEntity> void renderTexturedMarker(
        final EntityModel<T> model,
        final T entity,
        final PoseStack poseStack,
        final MultiBufferSource bufferSource,
        final ResourceLocation texture,
        final ThermalLayerProfile profile,
        final float encodedHeight) {
        // Passes trace as false, so the internal call returns null, which is dropped here.
        renderTexturedMarkerInternal(model, entity, poseStack, bufferSource, texture, profile, encodedHeight, false);
    }

    static <T extends LivingEntity> TraceResult renderTexturedMarkerWithTrace(
        final EntityModel<T> model,
        final T entity,
        final PoseStack poseStack,
        final MultiBufferSource bufferSource,
        final ResourceLocation texture,
        final ThermalLayerProfile profile,
        final float encodedHeight) {
        // The result is non-null here, because trace being true forces the counting wrapper to be
        // installed.
        return renderTexturedMarkerInternal(model, entity, poseStack, bufferSource, texture, profile, encodedHeight, true);
    }

    private static <T extends LivingEntity> TraceResult renderTexturedMarkerInternal(
        final EntityModel<T> model,
        final T entity,
        final PoseStack poseStack,
        final MultiBufferSource bufferSource,
        final ResourceLocation texture,
        final ThermalLayerProfile profile,
        final float encodedHeight,
        final boolean trace) {
        // Runs before any route is chosen, so the frame counts as having a source even if the
        // model render later throws; during preview markSourceRendered ignores the call.
        ThermalMarkerRenderTarget.markSourceRendered();
        final long cpuStarted = NanovisionPerformanceProfiler.beginCpu();
        // The atlas path runs only outside the settings preview; with a V3 preset in preview,
        // control falls to the v3_preview_fallback branch below.
        final boolean optimizedWorldV3 =
            NanovisionConfig.thermalVisualPreset().usesOptimizedV3Pipeline()
            && !NanovisionSettingsPreviewContext.isRendering();
        VertexConsumer consumer;
        String route;
        if (optimizedWorldV3) {
            final ThermalMarkerTextureAtlas.Region atlasRegion =
                ThermalMarkerTextureAtlas.INSTANCE.resolve(texture);
            // A null region means the texture could not be resolved into the atlas, so the texture
            // is drawn through its own V3 fallback render type.
            if (atlasRegion != null) {
                final RenderType atlasRenderType =
                    ThermalMarkerRenderTypes.markerAtlas(atlasRegion.atlasTexture());
                consumer = new ThermalAtlasUvVertexConsumer(
                    ThermalMarkerBufferSource.atlas(atlasRenderType),
                    atlasRegion);
                route = "v3_atlas";
            } else {
                consumer = ThermalMarkerBufferSource.fallback(
                    ThermalMarkerRenderTypes.markerV3Fallback(texture));
                route = "v3_texture_fallback";
            }
        } else if (NanovisionConfig.thermalVisualPreset().usesOptimizedV3Pipeline()) {
            consumer = bufferSource.m_6299_(ThermalMarkerRenderTypes.markerV3Fallback(texture));
            route = "v3_preview_fallback";
        } else {
            consumer = bufferSource.m_6299_(ThermalMarkerRenderTypes.marker(texture));
            route = "legacy_texture";
        }
        final boolean profileMobModels = NanovisionPerformanceProfiler.isCapturingMobModels();
        CountingVertexConsumer countingConsumer = null;
        // Wrapping only when tracing or profiling keeps the normal path free of the extra per-call
        // indirection.
        if (trace || profileMobModels) {
            countingConsumer = new CountingVertexConsumer(consumer);
            consumer = countingConsumer;
        }
        // Left at 0 when not profiling; it is only read inside the profiling branch below.
        final long mobModelStarted = profileMobModels ? System.nanoTime() : 0L;
        try {
            // Full-bright packed light and the default overlay are fixed; the four float arguments
            // after them carry encoded height, base heat, cold insulation and the encoded emission
            // class.
            model.m_7695_(
                poseStack,
                consumer,
                0xF000F0,
                OverlayTexture.f_118083_,
                encodedHeight,
                profile.baseHeat(),
                profile.coldInsulation(),
                profile.emissionClass().encoded());
        } finally {
            // Inside finally, so CPU timing and the mob record are written even when the model
            // render throws; the exception still propagates.
            NanovisionPerformanceProfiler.endCpu(
                NanovisionPerformanceProfiler.Section.MARKER_MODEL,
                cpuStarted);
            if (profileMobModels && countingConsumer != null) {
                // A type with no registry key is recorded under its toString instead.
                final ResourceLocation typeKey = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
                NanovisionPerformanceProfiler.recordMobLayerModel(
                    typeKey == null ? entity.m_6095_().toString() : typeKey.toString(),
                    model.getClass().getName(),
                    route,
                    System.nanoTime() - mobModelStarted,
                    countingConsumer.vertexCount());
            }
        }
        // When trace is true countingConsumer was always assigned, so vertexCount() cannot hit
        // null.
        return trace ? new TraceResult(countingConsumer.vertexCount(), route) : null;
    }

    /**
     * Vertex count and the route label from the internal renderer.
     */
    record TraceResult(int vertexCount, String route) {}

    /**
     * Forwards every call to the delegate and counts only m_5752_ calls, which is what
     * vertexCount() returns.
     */
    private static final class CountingVertexConsumer implements VertexConsumer {
        private final VertexConsumer delegate;
        private int vertexCount;

        private CountingVertexConsumer(final VertexConsumer delegate) {
            this.delegate = delegate;
        }

        @Override
        public VertexConsumer m_5483_(final double x, final double y, final double z) {
            delegate.m_5483_(x, y, z);
            // Returning this rather than the delegate's result keeps chained calls going through
            // the wrapper, so a chain ending in m_5752_ is still counted.
            return this;
        }

        @Override
        public VertexConsumer m_6122_(final int red, final int green, final int blue, final int alpha) {
            delegate.m_6122_(red, green, blue, alpha);
            return this;
        }

        @Override
        public VertexConsumer m_7421_(final float u, final float v) {
            delegate.m_7421_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7122_(final int u, final int v) {
            delegate.m_7122_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7120_(final int u, final int v) {
            delegate.m_7120_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_5601_(final float x, final float y, final float z) {
            delegate.m_5601_(x, y, z);
            return this;
        }

        @Override
        public void m_5752_() {
            delegate.m_5752_();
            // Incremented after the delegate call, so a call that throws is not counted.
            vertexCount++;
        }

        @Override
        public void m_7404_(
            final int red,
            final int green,
            final int blue,
            final int alpha) {
            // Forwarded without changing the count; only m_5752_ changes it.
            delegate.m_7404_(red, green, blue, alpha);
        }

        @Override
        public void m_141991_() {
            delegate.m_141991_();
        }

        private int vertexCount() {
            return vertexCount;
        }
    }
}
