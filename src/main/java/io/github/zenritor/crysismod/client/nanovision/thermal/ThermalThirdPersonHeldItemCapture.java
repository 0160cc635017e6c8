/*
 * Marks the items held by a rendered entity with thermal data by teeing their vertex output into a
 * second consumer that writes marker geometry. beginLayer decides on each call whether a capture
 * applies and stores a CaptureState in a thread-local. wrap, wrapTaczBedrockConsumer and
 * wrapScopeDeferredTaczConsumer read that state, and they pass the original source or consumer
 * through unchanged when no state is set. endLayer clears the state, so held-item rendering must
 * be bracketed between beginLayer and endLayer on the same thread. The marker consumer keeps
 * incoming positions and UVs, replaces the four colour channels with encoded thermal bytes and
 * writes fixed values for the rest. Distinct routes are logged once each, up to a shared limit.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexMultiConsumer;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;

import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

public final class ThermalThirdPersonHeldItemCapture {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Caps how many distinct route signatures traceRoute ever logs; the set is static, so once 20
     * are stored no further routes are logged for the life of the class.
     */
    private static final int ROUTE_TRACE_LIMIT = 20;
    /**
     * Holds the capture for the current thread only, so rendering on any other thread sees null
     * and gets its buffers back unwrapped.
     */
    private static final ThreadLocal<CaptureState> ACTIVE_CAPTURE = new ThreadLocal<>();
    /**
     * Shared by all threads and guarded by synchronizing on itself in traceRoute; entries are only
     * ever added, never removed.
     */
    private static final Set<String> LOGGED_ROUTE_SIGNATURES = new LinkedHashSet<>();

    private ThermalThirdPersonHeldItemCapture() {
    }

    public static void beginLayer(LivingEntity holder) {
        // Clears first so that every early return below leaves no capture from an earlier holder
        // in place.
        ACTIVE_CAPTURE.remove();
        // && binds tighter than ||, so the empty check returns only when both held stacks report
        // m_41619_; a holder with one non-empty hand still proceeds.
        if (holder == null
                || holder.m_21205_().m_41619_()
                && holder.m_21206_().m_41619_()
                || ThermalMarkerCompatibilityRenderer.isEntityReplayActive()
                || !NanovisionConfig.thermalHeldItemsEnabled()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer viewer = minecraft.f_91074_;
        if (!ThermalMarkerEntityRenderer.shouldRenderMarker(viewer, holder)) {
            return;
        }

        // The first argument is m_20206_ * 0.30 with a floor of 0.45: a value of 1.8 gives 0.54,
        // while 1.0 gives 0.30 and is raised to 0.45.
        float encodedHeight = ThermalScreenProjection.encodedProjectedHeight(
                Math.max(0.45D, holder.m_20206_() * 0.30D),
                minecraft.f_91063_.m_109153_().m_90583_().m_82554_(holder.m_20191_().m_82399_()));
        // The profile is fixed to GENERIC_COLD rather than resolved from the holder; the three
        // registry keys only feed the route log, and String.valueOf turns a missing key into
        // "null".
        ACTIVE_CAPTURE.set(new CaptureState(
                encodedHeight,
                ThermalMobProfile.GENERIC_COLD,
                String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(holder.m_6095_())),
                String.valueOf(ForgeRegistries.ITEMS.getKey(holder.m_21205_().m_41720_())),
                String.valueOf(ForgeRegistries.ITEMS.getKey(holder.m_21206_().m_41720_()))));
    }

    public static MultiBufferSource wrap(MultiBufferSource original) {
        CaptureState state = ACTIVE_CAPTURE.get();
        // Returning an already wrapped source as is keeps a second wrap from teeing each consumer
        // twice.
        if (state == null || original == null || original instanceof ThermalHeldItemBufferSource) {
            return original;
        }
        return new ThermalHeldItemBufferSource(original, state);
    }

    /**
     * Tees a TACZ Bedrock vertex consumer with a thermal marker consumer while a
     * held-item capture is active, for consumers that bypass the wrapped buffer source.
     */
    public static VertexConsumer wrapTaczBedrockConsumer(MultiBufferSource source,
                                                         RenderType renderType,
                                                         VertexConsumer original) {
        CaptureState state = ACTIVE_CAPTURE.get();
        // Unlike wrap, this path builds a fresh marker consumer on every call instead of caching
        // one per render type.
        if (state == null || source == null || original == null || isNonModelRoute(renderType)) {
            return original;
        }
        return teeTexturedMarker(original, renderType, state);
    }

    public static VertexConsumer wrapScopeDeferredTaczConsumer(VertexConsumer original) {
        CaptureState state = ACTIVE_CAPTURE.get();
        if (state == null || original == null) {
            return original;
        }
        // This entry point skips both the non-model name filter and the route trace that the other
        // two apply.
        ThermalMarkerRenderTarget.markSourceRendered();
        // The scope path always uses the solid marker type.
        VertexConsumer marker = new ThermalDataVertexConsumer(
                ThermalMarkerBufferSource.fallback(
                        ThermalMarkerRenderTypes.markerSolid()),
                state.encodedHeight(),
                state.profile());
        return VertexMultiConsumer.m_86168_(original, marker);
    }

    public static void endLayer() {
        ACTIVE_CAPTURE.remove();
    }

    /**
     * Snapshot taken once per beginLayer; encodedHeight and profile drive the marker bytes, while
     * the three strings only feed traceRoute.
     */
    private record CaptureState(float encodedHeight,
                                ThermalMobProfile profile,
                                String holderType,
                                String mainHandItem,
                                String offhandItem) {
    }

    /**
     * Bound to the capture present when wrap ran, so it keeps writing markers even after the
     * thread-local is cleared.
     */
    private static final class ThermalHeldItemBufferSource implements MultiBufferSource {
        private final MultiBufferSource delegate;
        private final CaptureState state;
        /**
         * Keyed by identity, so two equal but distinct RenderType instances get separate marker
         * consumers; a rejected type is never stored and is resolved again on each request.
         */
        private final Map<RenderType, VertexConsumer> markerConsumers = new IdentityHashMap<>();

        private ThermalHeldItemBufferSource(MultiBufferSource delegate,
                                            CaptureState state) {
            this.delegate = delegate;
            this.state = state;
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            VertexConsumer original = this.delegate.m_6299_(renderType);
            // Filtered types come back without a marker and without a trace entry.
            if (original == null || isNonModelRoute(renderType)) {
                return original;
            }

            VertexConsumer marker = this.markerConsumers.get(renderType);
            if (marker == null) {
                RenderType markerType = ThermalMarkerRenderTypes.alphaAwareMarker(renderType);
                traceRoute(this.state, renderType, markerType, "item_in_hand_layer");
                if (markerType == null) {
                    return original;
                }
                marker = new ThermalDataVertexConsumer(
                        ThermalMarkerBufferSource.fallback(markerType),
                        this.state.encodedHeight(),
                        this.state.profile());
                this.markerConsumers.put(renderType, marker);
            }
            // Flagged on every request that returns a tee, whether the marker was cached or new.
            ThermalMarkerRenderTarget.markSourceRendered();
            // The cached marker is reused, but the tee is rebuilt each call around whatever
            // consumer the delegate returned this time.
            return VertexMultiConsumer.m_86168_(original, marker);
        }
    }

    private static void traceRoute(CaptureState state,
                                   RenderType physicalType,
                                   RenderType markerType,
                                   String route) {
        // Returning on null keeps the signature build below from dereferencing a missing render
        // type.
        if (state == null || physicalType == null) {
            return;
        }
        // The signature joins route, holder, both items and the render type's two properties and
        // string form, so the same render type is logged again for a different holder or item
        // pair.
        String signature = route + '|'
                + state.holderType() + '|'
                + state.mainHandItem() + '|'
                + state.offhandItem() + '|'
                + physicalType.m_173186_() + '|'
                + physicalType.m_110508_() + '|'
                + physicalType;
        // Check and insert share one lock so two threads cannot both log the same new signature;
        // the log call itself runs outside the lock.
        synchronized (LOGGED_ROUTE_SIGNATURES) {
            if (LOGGED_ROUTE_SIGNATURES.contains(signature)
                    || LOGGED_ROUTE_SIGNATURES.size() >= ROUTE_TRACE_LIMIT) {
                return;
            }
            LOGGED_ROUTE_SIGNATURES.add(signature);
        }
        // A null marker type is printed as "rejected", so the log also shows render types that
        // received no marker.
        LOGGER.info("[CrysisMod][Nanovision][ThirdPersonItemAlpha] route={} holder={} main={} offhand={} "
                        + "mode={} format={} alphaMarker={} source={}",
                route,
                state.holderType(),
                state.mainHandItem(),
                state.offhandItem(),
                physicalType.m_173186_(),
                physicalType.m_110508_(),
                markerType == null ? "rejected" : markerType,
                physicalType);
    }

    private static boolean isNonModelRoute(RenderType renderType) {
        // Matches on the lowercased string form, so "Glint" or "SHADOW" is filtered too; a null
        // type becomes "null", matches nothing and counts as a model route.
        String name = String.valueOf(renderType).toLowerCase(Locale.ROOT);
        return name.contains("shadow")
                || name.contains("leash")
                || name.contains("glint")
                || name.contains("debug")
                || name.contains("beam");
    }

    /**
     * Builds a one-off tee for a caller-supplied consumer; a null marker type returns the original
     * untouched and does not call markSourceRendered.
     */
    private static VertexConsumer teeTexturedMarker(VertexConsumer original,
                                                    RenderType physicalType,
                                                    CaptureState state) {
        RenderType markerType = ThermalMarkerRenderTypes.alphaAwareMarker(physicalType);
        traceRoute(state, physicalType, markerType, "direct");
        if (markerType == null) {
            return original;
        }
        ThermalMarkerRenderTarget.markSourceRendered();
        VertexConsumer marker = new ThermalDataVertexConsumer(
                ThermalMarkerBufferSource.fallback(markerType),
                state.encodedHeight(),
                state.profile());
        return VertexMultiConsumer.m_86168_(original, marker);
    }

    /**
     * Rewrites each vertex it forwards: positions and UVs pass through, the four channels given to
     * m_6122_ and m_7404_ are replaced by the thermal bytes, and m_86008_ and m_85969_ receive
     * fixed values.
     */
    private static final class ThermalDataVertexConsumer implements VertexConsumer {
        private final VertexConsumer delegate;
        private final int encodedHeight;
        private final int baseHeat;
        private final int coldInsulation;
        private final int emissionClass;
        private boolean hasUv;

        private ThermalDataVertexConsumer(VertexConsumer delegate,
                                          float encodedHeight,
                                          ThermalMobProfile profile) {
            this.delegate = delegate;
            // Scales each 0..1 input to a byte and clamps it: 0.5 gives 127, 1.2 gives 306 clamped
            // to 255, and -0.1 truncates to -25 and clamps to 0.
            this.encodedHeight = Mth.m_14045_(
                    (int) (encodedHeight * 255.0F),
                    0,
                    255);
            this.baseHeat = Mth.m_14045_(
                    (int) (profile.baseHeat() * 255.0F),
                    0,
                    255);
            this.coldInsulation = Mth.m_14045_(
                    (int) (profile.coldInsulation() * 255.0F),
                    0,
                    255);
            // Taken as is from encodedByte, without the clamp applied to the other three channels.
            this.emissionClass = profile.emissionClass().encodedByte();
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            this.delegate.m_5483_(x, y, z);
            // Writes the thermal channels, the overlay constant, the fixed 15728880 and (0, 1, 0)
            // to m_5601_ right after the position, so every vertex carries them even when the
            // caller never supplies its own.
            writeThermalColor();
            // Reset for each vertex; only an m_7421_ call after this point counts for the current
            // vertex.
            this.hasUv = false;
            this.delegate.m_86008_(OverlayTexture.f_118083_);
            this.delegate.m_85969_(15728880);
            this.delegate.m_5601_(0.0F, 1.0F, 0.0F);
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red,
                                      int green,
                                      int blue,
                                      int alpha) {
            // The caller's red, green, blue and alpha are discarded.
            writeThermalColor();
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u,
                                      float v) {
            this.delegate.m_7421_(u, v);
            this.hasUv = true;
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u,
                                      int v) {
            // The caller's u and v are ignored, and OverlayTexture.f_118083_ is written instead.
            this.delegate.m_86008_(OverlayTexture.f_118083_);
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u,
                                      int v) {
            // The caller's values are ignored, and the fixed 15728880 is written instead.
            this.delegate.m_85969_(15728880);
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x,
                                      float y,
                                      float z) {
            this.delegate.m_5601_(x, y, z);
            return this;
        }

        @Override
        public void m_5752_() {
            // A vertex with no m_7421_ call since its m_5483_ gets (0, 0), so the delegate
            // receives a UV pair for every vertex.
            if (!this.hasUv) {
                this.delegate.m_7421_(0.0F, 0.0F);
            }
            this.delegate.m_5752_();
        }

        @Override
        public void m_7404_(int red,
                            int green,
                            int blue,
                            int alpha) {
            // The four incoming values are dropped in favour of the same thermal bytes written for
            // each vertex.
            this.delegate.m_7404_(
                    this.encodedHeight,
                    this.baseHeat,
                    this.coldInsulation,
                    this.emissionClass);
        }

        @Override
        public void m_141991_() {
            this.delegate.m_141991_();
        }

        private void writeThermalColor() {
            this.delegate.m_6122_(
                    this.encodedHeight,
                    this.baseHeat,
                    this.coldInsulation,
                    this.emissionClass);
        }
    }
}
