/*
 * Memoises RenderType objects per texture id in five independent concurrent maps, one for each way
 * the renderer asks for a type. Each accessor bumps the profiler's render-type, texture and map
 * lookup counters and then does a single computeIfAbsent. A cache hit therefore costs one map
 * lookup, and a miss builds the type once. The mode-based overload dispatches to three of the
 * accessors inside a timed TEXTURE_LOOKUP profiler section, and clear() empties all five maps.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Caches RenderTypes per already-resolved texture id.
 */
public final class NanoGeoTextureCache {
    private final Map<ResourceLocation, RenderType> genericRenderTypes = new ConcurrentHashMap<>();
    private final Map<ResourceLocation, RenderType> armorRenderTypes = new ConcurrentHashMap<>();
    /**
     * Built with the same factory as genericRenderTypes, but kept in its own map so entries made
     * under the fallback never mix with the non-fallback armor entries.
     */
    private final Map<ResourceLocation, RenderType> shaderpackStableArmorRenderTypes = new ConcurrentHashMap<>();
    private final Map<ResourceLocation, RenderType> translucentRenderTypes = new ConcurrentHashMap<>();
    private final Map<ResourceLocation, RenderType> cutoutCulledRenderTypes = new ConcurrentHashMap<>();

    public RenderType getOrCreateRenderType(final ResourceLocation texture) {
        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.RENDERTYPE_LOOKUPS);
        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.TEXTURE_LOOKUPS);
        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.MAP_LOOKUPS); // ONE map lookup
        return this.genericRenderTypes.computeIfAbsent(texture, RenderType::m_110458_);
    }

    public RenderType getOrCreateArmorRenderType(final ResourceLocation texture) {
        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.RENDERTYPE_LOOKUPS);
        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.TEXTURE_LOOKUPS);
        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.MAP_LOOKUPS);
        // The fallback flag is read on every call, so toggling it switches maps at once. Entries
        // in the other map stay cached until clear().
        if (NanoGeoShaderpackCompatibility.shouldUseArmorModeCompatibilityFallback()) {
            return this.shaderpackStableArmorRenderTypes.computeIfAbsent(texture, RenderType::m_110458_);
        }
        return this.armorRenderTypes.computeIfAbsent(texture, RenderType::m_110431_);
    }

    public RenderType getOrCreateRenderType(final ResourceLocation texture, final NanoGeoClientConfig.NanoGeoDebugRenderType mode) {
        final long lookupStart = NanoGeoProfiler.INSTANCE.beginSection(NanoGeoProfilerSection.TEXTURE_LOOKUP);
        // The switch covers all three debug modes. The nested accessor increments its counters
        // inside the timed section, so that cost is included in the measured time.
        final RenderType type = switch (mode) {
            case ENTITY_TRANSLUCENT -> this.getOrCreateEntityTranslucent(texture);
            case ENTITY_CUTOUT_NO_CULL -> this.getOrCreateRenderType(texture);
            case ARMOR_CUTOUT_NO_CULL -> this.getOrCreateArmorRenderType(texture);
        };
        NanoGeoProfiler.INSTANCE.endSection(NanoGeoProfilerSection.TEXTURE_LOOKUP, lookupStart);
        return type;
    }

    public RenderType getOrCreateEntityCutout(final ResourceLocation texture) {
        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.RENDERTYPE_LOOKUPS);
        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.TEXTURE_LOOKUPS);
        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.MAP_LOOKUPS);
        // Reached only through this direct accessor, because the mode-based overload has no case
        // for it.
        return this.cutoutCulledRenderTypes.computeIfAbsent(texture, RenderType::m_110452_);
    }

    public RenderType getOrCreateEntityTranslucent(final ResourceLocation texture) {
        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.RENDERTYPE_LOOKUPS);
        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.TEXTURE_LOOKUPS);
        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.MAP_LOOKUPS);
        return this.translucentRenderTypes.computeIfAbsent(texture, RenderType::m_110473_);
    }

    /**
     * Drops only the memoised RenderTypes. The next lookup for each id rebuilds its entry in
     * whichever map it hits.
     */
    public void clear() {
        this.genericRenderTypes.clear();
        this.armorRenderTypes.clear();
        this.shaderpackStableArmorRenderTypes.clear();
        this.translucentRenderTypes.clear();
        this.cutoutCulledRenderTypes.clear();
    }
}
