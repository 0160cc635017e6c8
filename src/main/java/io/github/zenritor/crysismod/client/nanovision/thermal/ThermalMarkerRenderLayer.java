/*
 * Render layer that redraws its parent renderer's entity model into the thermal marker pass using
 * the parent's texture. Each constructed layer records its parent renderer in a static weak set,
 * which isAttachedTo queries. On each render it filters the entity, lets
 * ThermalMarkerCompatibilityRenderer take it instead if that renderer asks to, resolves a mob
 * profile and encoded projected height, and submits through ThermalMarkerModelRenderer. Outside
 * the settings preview it then marks the entity as drawn by the layer. With the raw-marker debug
 * flag on, vanilla zombies get rate-limited log lines naming each outcome.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;
import io.github.zenritor.crysismod.client.nanovision.preview.NanovisionSettingsPreviewContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

public final class ThermalMarkerRenderLayer<T extends LivingEntity, M extends EntityModel<T>>
    extends RenderLayer<T, M> {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Four seconds between log lines that share one result string.
     */
    private static final long TRACE_INTERVAL_NANOS = 4_000_000_000L;
    /**
     * Weak keys let renderers that are no longer referenced drop out of the set; the set is not
     * thread-safe, so every access holds its lock.
     */
    private static final Set<LivingEntityRenderer<?, ?>> ATTACHED_RENDERERS =
        Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Keyed by result string, not by entity, so all zombies share one throttle per outcome.
     */
    private static final Map<String, Long> LAST_ZOMBIE_TRACE_NANOS = new HashMap<>();
    private final LivingEntityRenderer<T, M> parentRenderer;

    public ThermalMarkerRenderLayer(
        final RenderLayerParent<T, M> parent,
        final LivingEntityRenderer<T, M> parentRenderer) {
        super(parent);
        this.parentRenderer = parentRenderer;
        synchronized (ATTACHED_RENDERERS) {
            ATTACHED_RENDERERS.add(parentRenderer);
        }
    }

    public static boolean isAttachedTo(final LivingEntityRenderer<?, ?> renderer) {
        synchronized (ATTACHED_RENDERERS) {
            return ATTACHED_RENDERERS.contains(renderer);
        }
    }

    @Override
    public void m_6494_(
        final PoseStack poseStack,
        final MultiBufferSource bufferSource,
        final int packedLight,
        final T entity,
        final float limbSwing,
        final float limbSwingAmount,
        final float partialTick,
        final float ageInTicks,
        final float netHeadYaw,
        final float headPitch) {
        final boolean settingsPreview = NanovisionSettingsPreviewContext.isRendering();
        // Tracing never runs during the settings preview.
        final boolean traceZombie = !settingsPreview && shouldTraceZombie(entity);
        final LocalPlayer viewer = Minecraft.m_91087_().f_91074_;
        // In preview the world filter and viewer are skipped; only the marker-enabled and
        // render-players settings can stop the draw.
        if (settingsPreview) {
            if (!NanovisionConfig.thermalMarkerEnabled()
                || !NanovisionConfig.thermalMarkerRenderPlayers()) {
                return;
            }
        } else if (!ThermalMarkerEntityRenderer.shouldRenderMarker(viewer, entity)) {
            traceZombieLayer(entity, "render_filter_rejected", null, null);
            return;
        }
        // Checked in preview too, so a deferred entity is never drawn by this layer.
        if (ThermalMarkerCompatibilityRenderer.shouldDeferLayer(entity)) {
            traceZombieLayer(entity, "deferred_to_compatibility", null, null);
            return;
        }

        // The texture comes from the parent renderer's m_5478_; a null one ends the render with a
        // traced reason.
        final ResourceLocation texture = parentRenderer.m_5478_(entity);
        if (texture == null) {
            traceZombieLayer(entity, "texture_missing", null, null);
            return;
        }
        final ThermalMobProfile profile = ThermalMobProfileResolver.resolve(entity);
        // Preview uses the fixed height supplied by the preview context instead of projecting the
        // entity onto the screen.
        final float encodedHeight = settingsPreview
            ? NanovisionSettingsPreviewContext.encodedProjectedHeight()
            : ThermalScreenProjection.encodedProjectedHeight(entity);
        if (traceZombie) {
            final ThermalMarkerModelRenderer.TraceResult result =
                ThermalMarkerModelRenderer.renderTexturedMarkerWithTrace(
                    m_117386_(),
                    entity,
                    poseStack,
                    bufferSource,
                    texture,
                    ThermalLayerProfile.of(profile),
                    encodedHeight);
            // traceZombie is false during preview, so this unconditional mark only runs for world
            // renders, matching the guarded call below.
            ThermalMarkerCompatibilityRenderer.markLayerRendered(entity);
            traceZombieLayer(entity, "submitted", texture, result);
        } else {
            ThermalMarkerModelRenderer.renderTexturedMarker(
                m_117386_(), entity, poseStack, bufferSource, texture,
                ThermalLayerProfile.of(profile), encodedHeight);
            // Preview renders are not reported to the compatibility renderer.
            if (!settingsPreview) ThermalMarkerCompatibilityRenderer.markLayerRendered(entity);
        }
    }

    /**
     * True only with the raw-marker debug flag on and an entity type registered as
     * minecraft:zombie.
     */
    private static boolean shouldTraceZombie(final LivingEntity entity) {
        if (!NanovisionConfig.thermalMarkerDebugShowRawMarker()) return false;
        final ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return key != null && "minecraft".equals(key.m_135827_())
            && "zombie".equals(key.m_135815_());
    }

    private void traceZombieLayer(
        final T entity,
        final String result,
        final ResourceLocation texture,
        final ThermalMarkerModelRenderer.TraceResult submission) {
        // Checks again, so calls for other entity types or with the debug flag off do nothing.
        if (!shouldTraceZombie(entity)) return;
        final long now = System.nanoTime();
        final Long previous = LAST_ZOMBIE_TRACE_NANOS.get(result);
        // Example: if "submitted" was logged at 1.0 s, a call at 4.5 s is 3.5e9 ns later, below
        // 4e9, and is skipped; a call at 5.0 s logs and resets the time.
        if (previous != null && now - previous < TRACE_INTERVAL_NANOS) return;
        LAST_ZOMBIE_TRACE_NANOS.put(result, now);
        final M model = m_117386_();
        LOGGER.info(
            "[CrysisMod][NanovisionTrace] attached_layer "
                + "entityType=minecraft:zombie "
                + "entityId={} renderer={} model={} emfCustom={} "
                + "texture={} result={} vertices={} route={}",
            entity.m_19879_(),
            parentRenderer.getClass().getName(),
            model.getClass().getName(),
            ThermalExternalModelCompatibility.requiresFullRendererFallback(model),
            texture == null ? "<none>" : texture,
            result,
            submission == null ? 0 : submission.vertexCount(),
            submission == null ? "<none>" : submission.route());
    }
}
