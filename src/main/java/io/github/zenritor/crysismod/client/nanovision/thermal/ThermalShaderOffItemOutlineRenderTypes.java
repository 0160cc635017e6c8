/*
 * Maps a render type about to be captured to a cached mask render type that draws the same cutout
 * texture with one of the capture class's mask shaders into its offscreen target. Only QUADS types
 * using one of two vertex formats and carrying a cutout texture are accepted; every other case
 * returns null, which turns capture off for that type. Mask types are cached per texture and
 * layout in a concurrent map, so each pair builds one RenderType.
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

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

final class ThermalShaderOffItemOutlineRenderTypes extends RenderStateShard {
	private static final Map<Key, RenderType> TYPES = new ConcurrentHashMap<>();

	private ThermalShaderOffItemOutlineRenderTypes() {
		super("nanovision_shader_off_item_outline_render_types", () -> {
		}, () -> {
		});
	}

	/**
	 * Non-composite or non-QUADS types return null before the vertex format is checked.
	 */
	static RenderType capture(RenderType original) {
		if (!(original instanceof RenderTypeCompositeAccessor composite)
				|| original.m_173186_() != VertexFormat.Mode.QUADS) {
			return null;
		}

		Layout layout;
		if (original.m_110508_() == DefaultVertexFormat.f_85812_) {
			layout = Layout.ENTITY;
		} else if (original.m_110508_() == DefaultVertexFormat.f_85811_) {
			layout = Layout.BLOCK;
		} else {
			return null;
		}

		// Reads the texture shard through the mixin accessors; an empty cutout texture makes the
		// method return null.
		RenderStateShard.EmptyTextureStateShard textureState = ((RenderTypeCompositeStateAccessor) (Object) composite
				.crysismod$getState()).crysismod$getTextureState();
		Optional<ResourceLocation> texture = ((TextureStateShardAccessor) textureState).crysismod$cutoutTexture();
		return texture.map(value -> TYPES.computeIfAbsent(new Key(value, layout),
				ThermalShaderOffItemOutlineRenderTypes::create)).orElse(null);
	}

	/**
	 * The shader shards hold method references, so each draw reads the capture class's current
	 * shader fields rather than one fixed instance.
	 */
	private static RenderType create(Key key) {
		VertexFormat format = key.layout == Layout.ENTITY
				? DefaultVertexFormat.f_85812_
				: DefaultVertexFormat.f_85811_;
		RenderStateShard.ShaderStateShard shader = key.layout == Layout.ENTITY
				? new RenderStateShard.ShaderStateShard(
						ThermalShaderOffItemOutlineCapture::entityMaskShader)
				: new RenderStateShard.ShaderStateShard(
						ThermalShaderOffItemOutlineCapture::blockMaskShader);
		RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
				.m_173292_(shader)
				.m_173290_(new RenderStateShard.TextureStateShard(key.texture, false, false))
				.m_110685_(RenderStateShard.f_110134_)
				.m_110661_(RenderStateShard.f_110110_)
				.m_110663_(RenderStateShard.f_110113_)
				.m_110687_(RenderStateShard.f_110114_)
				.m_110675_(ThermalShaderOffItemOutlineCapture.OUTPUT)
				.m_110691_(true);
		// The name carries only the layout, so every texture of one layout shares the same type
		// name.
		return RenderType.m_173215_(
				"crysismod_nanovision_shader_off_item_outline_"
						+ key.layout.name().toLowerCase(),
				format,
				VertexFormat.Mode.QUADS,
				256,
				true,
				false,
				state);
	}

	private enum Layout {
		ENTITY,
		BLOCK
	}

	/**
	 * Cache key; record equality means each texture and layout pair maps to one cached type.
	 */
	private record Key(ResourceLocation texture, Layout layout) {
	}
}
