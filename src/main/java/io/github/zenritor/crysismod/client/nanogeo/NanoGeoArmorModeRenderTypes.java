/*
 * Builds and caches RenderType instances for the Armor Mode overlay and base passes, with one
 * ConcurrentHashMap per variant keyed by texture and filled on first use by a factory method. The
 * two dispatching methods, armorModeOverlay and armorModeBaseComposite, ask
 * NanoGeoShaderpackCompatibility on every call whether the compatibility fallback is on, and pick
 * a cache from the answer. The overlay factories all build the same CompositeState chain and
 * differ only in a few switches: the shader shard, the texture blur flag, the transparency shard,
 * the cull shard, the lightmap and overlay shards, and the m_110691_ flag paired with the sixth
 * m_173215_ argument.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Cached RenderTypes for NanoSuit Armor Mode, one instance per texture and variant.
 */
public final class NanoGeoArmorModeRenderTypes extends RenderStateShard {
    /**
     * Cache for the custom-shader overlay. armorModeOverlay reaches it only while the
     * compatibility fallback is off, but armorModeOverlayCustomShader fills it whatever the
     * fallback state.
     */
    private static final Map<ResourceLocation, RenderType> ARMOR_MODE_OVERLAY = new ConcurrentHashMap<>();
    /**
     * Each overlay variant has its own cache. computeIfAbsent on a ConcurrentHashMap builds a
     * value at most once per texture, even under concurrent calls, and a null texture key throws
     * NullPointerException.
     */
    private static final Map<ResourceLocation, RenderType> ARMOR_MODE_OVERLAY_COMPATIBILITY = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> ARMOR_MODE_OVERLAY_COMPATIBILITY_ADDITIVE = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> ARMOR_MODE_OVERLAY_COMPATIBILITY_SMOOTH = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> ARMOR_MODE_OVERLAY_COMPATIBILITY_SMOOTH_ADDITIVE = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> ARMOR_MODE_OVERLAY_COMPATIBILITY_UNSHADED = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> ARMOR_MODE_OVERLAY_COMPATIBILITY_PULSE_UNSHADED = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> ARMOR_MODE_OVERLAY_COMPATIBILITY_PULSE_UNSHADED_SMOOTH = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> ARMOR_MODE_OVERLAY_COMPATIBILITY_CULLED = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> ARMOR_MODE_OVERLAY_COMPATIBILITY_PULSE_UNSHADED_CULLED = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> ARMOR_MODE_OVERLAY_COMPATIBILITY_PULSE_UNSHADED_SMOOTH_CULLED = new ConcurrentHashMap<>();
    /**
     * The base-pass caches are split by fallback state, so an instance made by m_110431_ is never
     * handed out while the fallback is on, and one from m_110458_ is never handed out while it is
     * off. With a single map, the first mode to see a texture would win for both modes.
     */
    private static final Map<ResourceLocation, RenderType> ARMOR_MODE_BASE_COMPOSITE = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> ARMOR_MODE_BASE_COMPOSITE_SHADERPACK_STABLE = new ConcurrentHashMap<>();

    /**
     * This constructor is never called. The class extends RenderStateShard so that the factories
     * can name its protected static shards, such as f_110139_, directly. The no-op runnables fill
     * the required setup and clear actions.
     */
    private NanoGeoArmorModeRenderTypes() {
        super("nanogeo_armor_mode_render_types", () -> {}, () -> {});
    }

    /**
     * Default Armor Mode overlay RenderType.
     *
     * Uses the custom X-shimmer shader unless the shaderpack compatibility fallback is active,
     * in which case the stock-shader compatibility variant is used.
     */
    public static RenderType armorModeOverlay(ResourceLocation texture) {
        // The fallback is checked on every call rather than once, so toggling it at runtime takes
        // effect on the next lookup. Entries already in either cache stay there.
        if (NanoGeoShaderpackCompatibility.shouldUseArmorModeCompatibilityFallback()) {
            return armorModeOverlayCompatibility(texture);
        }
        return armorModeOverlayCustomShader(texture);
    }

    /**
     * Direct path for the project's custom X-shimmer shader.
     */
    public static RenderType armorModeOverlayCustomShader(ResourceLocation texture) {
        // For a given texture this returns the same instance every time. For example, two calls
        // with NanoGeoArmorTextures.ARMOR_MODE_OVERLAY yield one RenderType. A second texture gets
        // a second RenderType that shares the name crysismod_nanogeo_armor_mode_overlay.
        return ARMOR_MODE_OVERLAY.computeIfAbsent(texture, NanoGeoArmorModeRenderTypes::createArmorModeOverlay);
    }

    /**
     * Stock shader with culling off.
     */
    public static RenderType armorModeOverlayCompatibility(ResourceLocation texture) {
        // This is used both directly and by armorModeOverlay when the fallback is on, so both
        // callers share one cached instance per texture.
        return ARMOR_MODE_OVERLAY_COMPATIBILITY.computeIfAbsent(texture, NanoGeoArmorModeRenderTypes::createArmorModeOverlayCompatibility);
    }

    /**
     * Same stock shader path plus additive blending.
     */
    public static RenderType armorModeOverlayCompatibilityAdditive(ResourceLocation texture) {
        return ARMOR_MODE_OVERLAY_COMPATIBILITY_ADDITIVE.computeIfAbsent(texture,
                NanoGeoArmorModeRenderTypes::createArmorModeOverlayCompatibilityAdditive);
    }

    /**
     * Bilinear-filtered variant of the compatibility path.
     */
    public static RenderType armorModeOverlayCompatibilitySmooth(ResourceLocation texture) {
        return ARMOR_MODE_OVERLAY_COMPATIBILITY_SMOOTH.computeIfAbsent(texture,
                NanoGeoArmorModeRenderTypes::createArmorModeOverlayCompatibilitySmooth);
    }

    /**
     * Caches the result of createArmorModeOverlayCompatibilitySmoothAdditive, the only variant
     * that is both blurred and additive without being unshaded.
     */
    public static RenderType armorModeOverlayCompatibilitySmoothAdditive(ResourceLocation texture) {
        return ARMOR_MODE_OVERLAY_COMPATIBILITY_SMOOTH_ADDITIVE.computeIfAbsent(texture,
                NanoGeoArmorModeRenderTypes::createArmorModeOverlayCompatibilitySmoothAdditive);
    }

    /**
     * Compatibility variant without lightmap and overlay, using a different stock shader.
     */
    public static RenderType armorModeOverlayCompatibilityUnshaded(ResourceLocation texture) {
        return ARMOR_MODE_OVERLAY_COMPATIBILITY_UNSHADED.computeIfAbsent(texture,
                NanoGeoArmorModeRenderTypes::createArmorModeOverlayCompatibilityUnshaded);
    }

    /**
     * Additive, unshaded variant that does not sort on upload and does not affect outlines.
     */
    public static RenderType armorModeOverlayCompatibilityPulseUnshaded(ResourceLocation texture) {
        return ARMOR_MODE_OVERLAY_COMPATIBILITY_PULSE_UNSHADED.computeIfAbsent(texture,
                NanoGeoArmorModeRenderTypes::createArmorModeOverlayCompatibilityPulseUnshaded);
    }

    /**
     * Bilinear-filtered counterpart of the pulse unshaded variant.
     */
    public static RenderType armorModeOverlayCompatibilityPulseUnshadedSmooth(ResourceLocation texture) {
        return ARMOR_MODE_OVERLAY_COMPATIBILITY_PULSE_UNSHADED_SMOOTH.computeIfAbsent(texture,
                NanoGeoArmorModeRenderTypes::createArmorModeOverlayCompatibilityPulseUnshadedSmooth);
    }

    /**
     * Culling-enabled compatibility variant.
     */
    public static RenderType armorModeOverlayCompatibilityCulled(ResourceLocation texture) {
        return ARMOR_MODE_OVERLAY_COMPATIBILITY_CULLED.computeIfAbsent(texture,
                NanoGeoArmorModeRenderTypes::createArmorModeOverlayCompatibilityCulled);
    }

    /**
     * Culling-enabled variant of the pulse unshaded path.
     */
    public static RenderType armorModeOverlayCompatibilityPulseUnshadedCulled(ResourceLocation texture) {
        return ARMOR_MODE_OVERLAY_COMPATIBILITY_PULSE_UNSHADED_CULLED.computeIfAbsent(texture,
                NanoGeoArmorModeRenderTypes::createArmorModeOverlayCompatibilityPulseUnshadedCulled);
    }

    /**
     * Culling-enabled bilinear variant of the pulse unshaded path.
     */
    public static RenderType armorModeOverlayCompatibilityPulseUnshadedSmoothCulled(ResourceLocation texture) {
        return ARMOR_MODE_OVERLAY_COMPATIBILITY_PULSE_UNSHADED_SMOOTH_CULLED.computeIfAbsent(texture,
                NanoGeoArmorModeRenderTypes::createArmorModeOverlayCompatibilityPulseUnshadedSmoothCulled);
    }

    /**
     * Base armor pass. Uses a separate vanilla entity RenderType when the shaderpack
     * compatibility fallback is active.
     */
    public static RenderType armorModeBaseComposite(ResourceLocation texture) {
        // This is the same runtime check as in armorModeOverlay. Here the base pass uses the
        // RenderType factories m_110458_ or m_110431_ directly instead of a local CompositeState.
        if (NanoGeoShaderpackCompatibility.shouldUseArmorModeCompatibilityFallback()) {
            return ARMOR_MODE_BASE_COMPOSITE_SHADERPACK_STABLE.computeIfAbsent(texture, RenderType::m_110458_);
        }
        return ARMOR_MODE_BASE_COMPOSITE.computeIfAbsent(texture, RenderType::m_110431_);
    }

    /**
     * This is the reference state for the overlay family. Every other factory copies this chain
     * and swaps only the shader and a few shards; the m_110669_ and m_110687_ shards are the same
     * in all of them.
     */
    private static RenderType createArmorModeOverlay(ResourceLocation texture) {
        // The shader shard takes NanoGeoArmorModeXShimmerShader::resolveShader as a supplier, so
        // the shader is fetched when the state is applied rather than when this RenderType is
        // built. The texture shard's two false arguments leave blur and mipmapping off.
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(new RenderStateShard.ShaderStateShard(NanoGeoArmorModeXShimmerShader::resolveShader))
                .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                .m_110685_(f_110139_)
                .m_110661_(f_110110_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110669_(f_110119_)
                .m_110687_(f_110115_)
                .m_110691_(true);
        // All overlay factories pass format f_85812_, QUADS, a buffer size of 256 and a true fifth
        // argument. The name string is per variant, so RenderTypes for different textures differ
        // only through the texture shard, not the name.
        return RenderType.m_173215_(
                "crysismod_nanogeo_armor_mode_overlay",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                true,
                state);
    }

    /**
     * Identical to createArmorModeOverlay except that the shader shard is the stock f_173066_
     * instead of the custom supplier, so this path never touches NanoGeoArmorModeXShimmerShader.
     */
    private static RenderType createArmorModeOverlayCompatibility(ResourceLocation texture) {
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(f_173066_)
                .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                .m_110685_(f_110139_)
                .m_110661_(f_110110_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110669_(f_110119_)
                .m_110687_(f_110115_)
                .m_110691_(true);
        return RenderType.m_173215_(
                "crysismod_nanogeo_armor_mode_overlay_compatibility",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                true,
                state);
    }

    /**
     * Differs from createArmorModeOverlayCompatibility only in the cull shard, which is f_110158_
     * instead of f_110110_.
     */
    private static RenderType createArmorModeOverlayCompatibilityCulled(ResourceLocation texture) {
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(f_173066_)
                .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                .m_110685_(f_110139_)
                .m_110661_(f_110158_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110669_(f_110119_)
                .m_110687_(f_110115_)
                .m_110691_(true);
        return RenderType.m_173215_(
                "crysismod_nanogeo_armor_mode_overlay_compatibility_culled",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                true,
                state);
    }

    /**
     * Differs from createArmorModeOverlayCompatibility only in the transparency shard, which is
     * f_110135_ in place of f_110139_.
     */
    private static RenderType createArmorModeOverlayCompatibilityAdditive(ResourceLocation texture) {
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(f_173066_)
                .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                .m_110685_(f_110135_)
                .m_110661_(f_110110_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110669_(f_110119_)
                .m_110687_(f_110115_)
                .m_110691_(true);
        return RenderType.m_173215_(
                "crysismod_nanogeo_armor_mode_overlay_compatibility_additive",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                true,
                state);
    }

    /**
     * The only change from createArmorModeOverlayCompatibility is that the texture shard's blur
     * flag is set to true.
     */
    private static RenderType createArmorModeOverlayCompatibilitySmooth(ResourceLocation texture) {
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(f_173066_)
                .m_173290_(new RenderStateShard.TextureStateShard(texture, true, false))
                .m_110685_(f_110139_)
                .m_110661_(f_110110_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110669_(f_110119_)
                .m_110687_(f_110115_)
                .m_110691_(true);
        return RenderType.m_173215_(
                "crysismod_nanogeo_armor_mode_overlay_compatibility_smooth",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                true,
                state);
    }

    /**
     * Combines the smooth and additive changes: the blur flag is true and the transparency shard
     * is f_110135_, with culling and lighting left as in the compatibility variant.
     */
    private static RenderType createArmorModeOverlayCompatibilitySmoothAdditive(ResourceLocation texture) {
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(f_173066_)
                .m_173290_(new RenderStateShard.TextureStateShard(texture, true, false))
                .m_110685_(f_110135_)
                .m_110661_(f_110110_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110669_(f_110119_)
                .m_110687_(f_110115_)
                .m_110691_(true);
        return RenderType.m_173215_(
                "crysismod_nanogeo_armor_mode_overlay_compatibility_smooth_additive",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                true,
                state);
    }

    /**
     * Swaps the shader to f_173073_, and the two shards set after the cull shard to f_110153_ and
     * f_110155_. Blending stays f_110139_ and m_110691_ stays true, unlike the pulse variants.
     */
    private static RenderType createArmorModeOverlayCompatibilityUnshaded(ResourceLocation texture) {
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(f_173073_)
                .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                .m_110685_(f_110139_)
                .m_110661_(f_110110_)
                .m_110671_(f_110153_)
                .m_110677_(f_110155_)
                .m_110669_(f_110119_)
                .m_110687_(f_110115_)
                .m_110691_(true);
        return RenderType.m_173215_(
                "crysismod_nanogeo_armor_mode_overlay_compatibility_unshaded",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                true,
                state);
    }

    /**
     * This is the pulse base: the unshaded shader and shards plus f_110135_ transparency, with
     * m_110691_ set to false.
     */
    private static RenderType createArmorModeOverlayCompatibilityPulseUnshaded(ResourceLocation texture) {
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(f_173073_)
                .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                .m_110685_(f_110135_)
                .m_110661_(f_110110_)
                .m_110671_(f_110153_)
                .m_110677_(f_110155_)
                .m_110669_(f_110119_)
                .m_110687_(f_110115_)
                .m_110691_(false);
        // The sixth argument is false here and in every other pulse factory, and true in all the
        // non-pulse ones.
        return RenderType.m_173215_(
                "crysismod_nanogeo_armor_mode_overlay_compatibility_pulse_unshaded",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                false,
                state);
    }

    /**
     * This is pulse unshaded with the cull shard f_110158_; blur stays off.
     */
    private static RenderType createArmorModeOverlayCompatibilityPulseUnshadedCulled(ResourceLocation texture) {
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(f_173073_)
                .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                .m_110685_(f_110135_)
                .m_110661_(f_110158_)
                .m_110671_(f_110153_)
                .m_110677_(f_110155_)
                .m_110669_(f_110119_)
                .m_110687_(f_110115_)
                .m_110691_(false);
        return RenderType.m_173215_(
                "crysismod_nanogeo_armor_mode_overlay_compatibility_pulse_unshaded_culled",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                false,
                state);
    }

    /**
     * This is pulse unshaded with blur turned on, while the cull shard stays f_110110_.
     */
    private static RenderType createArmorModeOverlayCompatibilityPulseUnshadedSmooth(ResourceLocation texture) {
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(f_173073_)
                .m_173290_(new RenderStateShard.TextureStateShard(texture, true, false))
                .m_110685_(f_110135_)
                .m_110661_(f_110110_)
                .m_110671_(f_110153_)
                .m_110677_(f_110155_)
                .m_110669_(f_110119_)
                .m_110687_(f_110115_)
                .m_110691_(false);
        return RenderType.m_173215_(
                "crysismod_nanogeo_armor_mode_overlay_compatibility_pulse_unshaded_smooth",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                false,
                state);
    }

    /**
     * Sets all the switches at once: unshaded shards, additive f_110135_, blur true and cull
     * f_110158_, together with both pulse false flags.
     */
    private static RenderType createArmorModeOverlayCompatibilityPulseUnshadedSmoothCulled(ResourceLocation texture) {
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(f_173073_)
                .m_173290_(new RenderStateShard.TextureStateShard(texture, true, false))
                .m_110685_(f_110135_)
                .m_110661_(f_110158_)
                .m_110671_(f_110153_)
                .m_110677_(f_110155_)
                .m_110669_(f_110119_)
                .m_110687_(f_110115_)
                .m_110691_(false);
        return RenderType.m_173215_(
                "crysismod_nanogeo_armor_mode_overlay_compatibility_pulse_unshaded_smooth_culled",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                false,
                state);
    }
}
