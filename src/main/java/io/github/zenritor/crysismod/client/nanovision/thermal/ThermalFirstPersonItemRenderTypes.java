/*
 * Maps a first-person item render type to a cached replacement that keeps the item's cutout
 * texture but draws with the thermal overlay shader. Only quad render types in one of two vertex
 * formats, with a readable cutout texture, are converted; anything else yields null. Replacements
 * are built once per texture and layout pair and reused after that.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import io.github.zenritor.crysismod.mixin.client.nanovision.RenderTypeCompositeAccessor;
import io.github.zenritor.crysismod.mixin.client.nanovision.RenderTypeCompositeStateAccessor;
import io.github.zenritor.crysismod.mixin.client.nanovision.TextureStateShardAccessor;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Builds cached first-person item render types that reuse the original quad render type's cutout
 * texture with the thermal overlay shaders.
 */
public final class ThermalFirstPersonItemRenderTypes extends RenderStateShard {

    /**
     * Concurrent cache keyed by texture and layout, so repeated lookups return the same RenderType
     * instance.
     */
    private static final Map<CaptureKey, RenderType> TYPES = new ConcurrentHashMap<>();

    /**
     * Never instantiated outside this class; extending RenderStateShard gives create access to the
     * inherited protected shard constants.
     */
    private ThermalFirstPersonItemRenderTypes() {
        super("nanovision_first_person_item_render_types", () -> {}, () -> {});
    }

    static RenderType capture(final RenderType original) {
        return resolve(original, TYPES, ThermalFirstPersonItemRenderTypes::create);
    }

    /**
     * Returns null for render types that are not composites, are not quads, use another vertex
     * format, or have no cutout texture. For example, one texture seen under both supported
     * formats fills two cache entries, one per layout.
     */
    private static RenderType resolve(
            final RenderType original,
            final Map<CaptureKey, RenderType> cache,
            final Function<CaptureKey, RenderType> factory) {
        if (!(original instanceof RenderTypeCompositeAccessor composite)
                || original.m_173186_() != VertexFormat.Mode.QUADS) {
            return null;
        }
        final Layout layout;
        if (original.m_110508_() == DefaultVertexFormat.f_85812_) {
            layout = Layout.NEW_ENTITY;
        } else if (original.m_110508_() == DefaultVertexFormat.f_85811_) {
            layout = Layout.BLOCK;
        } else {
            return null;
        }
        // The texture state is read through the mixin accessors, because the composite state is
        // not otherwise reachable here.
        final RenderStateShard.EmptyTextureStateShard textureState =
                ((RenderTypeCompositeStateAccessor) (Object) composite.crysismod$getState()).crysismod$getTextureState();
        final Optional<ResourceLocation> texture =
                ((TextureStateShardAccessor) textureState).crysismod$cutoutTexture();
        if (texture.isEmpty()) {
            return null;
        }
        return cache.computeIfAbsent(new CaptureKey(texture.get(), layout), factory);
    }

    /**
     * Builds the replacement with the format and overlay shader that match the layout, binding the
     * key's texture without blur or mipmaps.
     */
    private static RenderType create(final CaptureKey key) {
        final VertexFormat format = key.layout() == Layout.NEW_ENTITY
                ? DefaultVertexFormat.f_85812_
                : DefaultVertexFormat.f_85811_;
        final RenderStateShard.ShaderStateShard shader = key.layout() == Layout.NEW_ENTITY
                ? new RenderStateShard.ShaderStateShard(ThermalFirstPersonItemShaders::entityOverlayShader)
                : new RenderStateShard.ShaderStateShard(ThermalFirstPersonItemShaders::blockOverlayShader);
        final RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(shader)
                .m_173290_(new RenderStateShard.TextureStateShard(key.texture(), false, false))
                .m_110685_(f_110139_)
                .m_110661_(f_110110_)
                .m_110663_(f_110113_)
                .m_110687_(f_110114_)
                .m_110675_(f_110123_)
                .m_110691_(true);
        // The name depends only on the layout, so every texture within a layout shares one name;
        // the arguments set a 256-entry buffer, crumbling on, and sort-on-upload off.
        return RenderType.m_173215_(
                "crysismod_nanovision_first_person_item_" + key.layout().name().toLowerCase(),
                format,
                VertexFormat.Mode.QUADS,
                256,
                true,
                false,
                state);
    }

    private enum Layout { NEW_ENTITY, BLOCK }

    private record CaptureKey(ResourceLocation texture, Layout layout) {}
}
