/*
 * Builds and caches the render types that draw thermal marker geometry into
 * ThermalMarkerRenderTarget.OUTPUT, in a legacy variant and a "v3" variant chosen by the preset
 * from NanovisionConfig. Textured markers are cached per texture in concurrent maps, while the
 * solid and hot-block types are single static instances built when the class initialises. Each
 * type gets its shader through a supplier that calls ThermalMarkerShaders, so the shader is looked
 * up at draw time and the types can exist before any shader is registered. alphaAwareMarker
 * derives a marker type from an existing quad render type by reading that type's cutout texture
 * through accessor mixins.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;
import io.github.zenritor.crysismod.mixin.client.nanovision.RenderTypeCompositeAccessor;
import io.github.zenritor.crysismod.mixin.client.nanovision.RenderTypeCompositeStateAccessor;
import io.github.zenritor.crysismod.mixin.client.nanovision.TextureStateShardAccessor;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Extends RenderStateShard so the protected shard constants of that class can be named directly in
 * the state builders below.
 */
public final class ThermalMarkerRenderTypes extends RenderStateShard {
	private static final String MARKER_RENDER_TYPE_NAME = "crysismod_nanovision_thermal_marker";
	private static final String SOLID_MARKER_RENDER_TYPE_NAME = "crysismod_nanovision_thermal_marker_solid";
	private static final String HOT_BLOCK_RENDER_TYPE_NAME = "crysismod_nanovision_thermal_hot_block";
	/**
	 * Each map holds one render type per texture; computeIfAbsent gives concurrent callers asking
	 * for the same texture the same instance.
	 */
	private static final Map<ResourceLocation, RenderType> MARKER_TYPES = new ConcurrentHashMap<>();
	private static final Map<ResourceLocation, RenderType> V3_FALLBACK_MARKER_TYPES = new ConcurrentHashMap<>();
	private static final Map<ResourceLocation, RenderType> V3_ATLAS_MARKER_TYPES = new ConcurrentHashMap<>();
	/**
	 * Both variants are built eagerly, so changing the preset only changes which instance the
	 * getters return.
	 */
	private static final RenderType SOLID_MARKER_TYPE = createSolidMarkerType();
	private static final RenderType V3_SOLID_MARKER_TYPE = createV3SolidMarkerType();
	private static final RenderType HOT_BLOCK_MARKER_TYPE = createHotBlockMarkerType();
	private static final RenderType V3_HOT_BLOCK_MARKER_TYPE = createV3HotBlockMarkerType();

	/**
	 * Passes no-op setup and clear actions; no instance is created in this class, which uses only
	 * static members.
	 */
	private ThermalMarkerRenderTypes() {
		super("nanovision_marker_render_types", () -> {}, () -> {});
	}

	public static RenderType marker(ResourceLocation texture) {
		return MARKER_TYPES.computeIfAbsent(texture, ThermalMarkerRenderTypes::createMarkerType);
	}

	public static RenderType markerV3Fallback(ResourceLocation texture) {
		return V3_FALLBACK_MARKER_TYPES.computeIfAbsent(texture, ThermalMarkerRenderTypes::createV3FallbackMarkerType);
	}

	/**
	 * Unlike the other textured getters, this ignores the preset and always returns the v3 atlas
	 * variant.
	 */
	public static RenderType markerAtlas(ResourceLocation atlasTexture) {
		return V3_ATLAS_MARKER_TYPES.computeIfAbsent(atlasTexture, ThermalMarkerRenderTypes::createV3AtlasMarkerType);
	}

	/**
	 * The preset is read on every call, so a preset change takes effect on the next lookup without
	 * rebuilding anything.
	 */
	public static RenderType markerSolid() {
		return NanovisionConfig.thermalVisualPreset().usesOptimizedV3Pipeline()
				? V3_SOLID_MARKER_TYPE
				: SOLID_MARKER_TYPE;
	}

	public static RenderType compatibilityMarker(ResourceLocation texture) {
		return NanovisionConfig.thermalVisualPreset().usesOptimizedV3Pipeline()
				? markerV3Fallback(texture)
				: marker(texture);
	}

	/**
	 * Returns null when the source type lacks the composite accessor, does not draw quads, or has
	 * no cutout texture; otherwise it returns compatibilityMarker for that texture, so the result
	 * follows the current preset and shares its caches.
	 */
	public static RenderType alphaAwareMarker(RenderType sourceType) {
		if (!(sourceType instanceof RenderTypeCompositeAccessor composite)
				|| sourceType.m_173186_() != VertexFormat.Mode.QUADS) {
			return null;
		}

		// The cast through Object lets the compiler accept a cast to an accessor interface that
		// the declared state type does not implement at compile time.
		RenderStateShard.EmptyTextureStateShard textureState =
				((RenderTypeCompositeStateAccessor) (Object) composite.crysismod$getState()).crysismod$getTextureState();
		Optional<ResourceLocation> texture = ((TextureStateShardAccessor) textureState).crysismod$cutoutTexture();
		return texture.map(ThermalMarkerRenderTypes::compatibilityMarker).orElse(null);
	}

	public static RenderType hotBlock() {
		return NanovisionConfig.thermalVisualPreset().usesOptimizedV3Pipeline()
				? V3_HOT_BLOCK_MARKER_TYPE
				: HOT_BLOCK_MARKER_TYPE;
	}

	private static RenderType createMarkerType(ResourceLocation texture) {
		return createTexturedMarkerType(texture, MARKER_RENDER_TYPE_NAME, true);
	}

	private static RenderType createV3FallbackMarkerType(ResourceLocation texture) {
		return createTexturedMarkerType(texture, MARKER_RENDER_TYPE_NAME + "_v3_fallback", false);
	}

	private static RenderType createV3AtlasMarkerType(ResourceLocation texture) {
		return createTexturedMarkerType(texture, MARKER_RENDER_TYPE_NAME + "_v3_atlas", false);
	}

	/**
	 * Shared builder for the three textured variants, which differ only in name and sortOnUpload:
	 * true for the legacy type, false for both v3 types.
	 */
	private static RenderType createTexturedMarkerType(
			ResourceLocation texture,
			String name,
			boolean sortOnUpload
	) {
		RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
				.m_173292_(new RenderStateShard.ShaderStateShard(ThermalMarkerShaders::markerShader))
				.m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
				.m_110685_(f_110134_)
				.m_110661_(f_110110_)
				.m_110663_(f_110113_)
				.m_110687_(f_110114_)
				.m_110675_(ThermalMarkerRenderTarget.OUTPUT)
				.m_110691_(true);

		return RenderType.m_173215_(
				name,
				DefaultVertexFormat.f_85812_,
				VertexFormat.Mode.QUADS,
				256,
				true,
				sortOnUpload,
				state
		);
	}

	private static RenderType createSolidMarkerType() {
		return createSolidMarkerType(SOLID_MARKER_RENDER_TYPE_NAME, true);
	}

	private static RenderType createV3SolidMarkerType() {
		return createSolidMarkerType(SOLID_MARKER_RENDER_TYPE_NAME + "_v3", false);
	}

	private static RenderType createSolidMarkerType(String name, boolean sortOnUpload) {
		RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
				.m_173292_(new RenderStateShard.ShaderStateShard(ThermalMarkerShaders::solidMarkerShader))
				.m_110685_(f_110134_)
				.m_110661_(f_110110_)
				.m_110663_(f_110113_)
				.m_110687_(f_110114_)
				.m_110675_(ThermalMarkerRenderTarget.OUTPUT)
				.m_110691_(true);

		return RenderType.m_173215_(
				name,
				DefaultVertexFormat.f_85812_,
				VertexFormat.Mode.QUADS,
				256,
				true,
				sortOnUpload,
				state
		);
	}

	private static RenderType createHotBlockMarkerType() {
		return createHotBlockMarkerType(HOT_BLOCK_RENDER_TYPE_NAME, true);
	}

	private static RenderType createV3HotBlockMarkerType() {
		return createHotBlockMarkerType(HOT_BLOCK_RENDER_TYPE_NAME + "_v3", false);
	}

	private static RenderType createHotBlockMarkerType(String name, boolean sortOnUpload) {
		RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
				.m_173292_(new RenderStateShard.ShaderStateShard(ThermalMarkerShaders::blockMarkerShader))
				.m_110685_(f_110134_)
				.m_110661_(f_110110_)
				.m_110663_(f_110113_)
				.m_110687_(f_110114_)
				.m_110675_(ThermalMarkerRenderTarget.OUTPUT)
				.m_110691_(true);

		// Unlike the marker types, hot-block geometry uses a different vertex format, a buffer
		// argument of 512 and false for the fifth argument; the format matches the one the block
		// marker shader is built with.
		return RenderType.m_173215_(
				name,
				DefaultVertexFormat.f_85815_,
				VertexFormat.Mode.QUADS,
				512,
				false,
				sortOnUpload,
				state
		);
	}
}
