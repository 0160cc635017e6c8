/*
 * Turns a sampled block into one opaque ARGB minimap pixel. beginTick copies the client settings
 * into fields, and every sampleArgb call in that tick reads them. Each sample goes through a chain
 * of lookups that stops at the first hit: fluid and tag special cases, then the block's MapColor,
 * then a colour picked from the registry path, then a fixed gray. Biome tint is blended in on some
 * of these branches. Height shading from neighbour heights comes next, then brightness, contrast
 * and saturation. When debug colours are on, counters record which branches ran, and stats()
 * reports them.
 */
package io.github.zenritor.crysismod.client.minimap.sampling;

import io.github.zenritor.crysismod.client.minimap.config.MinimapHeightShadingMode;
import io.github.zenritor.crysismod.client.minimap.config.MinimapTerrainQuality;
import io.github.zenritor.crysismod.client.minimap.config.NanoMinimapClientConfig;

import java.util.Locale;

import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

public final class NanoMinimapWorldSampler {
	/**
	 * These defaults hold only until the first beginTick, which overwrites every setting field
	 * below.
	 */
	private MinimapTerrainQuality terrainQuality = MinimapTerrainQuality.MEDIUM;
	private boolean heightShadingEnabled = true;
	private MinimapHeightShadingMode heightShadingMode = MinimapHeightShadingMode.SIMPLE;
	private float heightShadingStrength = 0.20f;
	private float brightness = 1.0f;
	private float contrast = 1.10f;
	private float saturation = 1.08f;
	private boolean waterTintEnabled = true;
	private boolean biomeTintEnabled = false;
	private boolean debugColorsEnabled = false;

	/**
	 * Debug counters. They grow only while debugColorsEnabled is set, and beginTick resets them
	 * only in that case. With debug off they keep their last values, so stats() repeats stale
	 * numbers.
	 */
	private int mapColorCount;
	private int fallbackColorCount;
	private int specialCaseColorCount;
	private int waterColorCount;
	private int lavaColorCount;
	private int heightShadingAppliedCount;
	private int biomeTintAppliedCount;
	private String lastColorMode = "MEDIUM";

	/**
	 * Call this once per tick before sampling, so that every pixel in the tick uses the same
	 * settings. The numeric settings are held to fixed ranges here, so the tone maths never sees a
	 * config value outside them.
	 */
	public void beginTick() {
		this.terrainQuality = NanoMinimapClientConfig.minimapTerrainQuality();
		this.heightShadingEnabled = NanoMinimapClientConfig.minimapHeightShadingEnabled();
		this.heightShadingMode = NanoMinimapClientConfig.minimapHeightShadingMode();
		this.heightShadingStrength = (float) Mth.m_14008_(NanoMinimapClientConfig.minimapHeightShadingStrength(), 0.0D, 1.0D);
		this.brightness = (float) Mth.m_14008_(NanoMinimapClientConfig.minimapTerrainBrightness(), 0.25D, 2.0D);
		this.contrast = (float) Mth.m_14008_(NanoMinimapClientConfig.minimapTerrainContrast(), 0.25D, 2.0D);
		this.saturation = (float) Mth.m_14008_(NanoMinimapClientConfig.minimapTerrainSaturation(), 0.0D, 2.0D);
		this.waterTintEnabled = NanoMinimapClientConfig.minimapWaterTintEnabled();
		this.biomeTintEnabled = NanoMinimapClientConfig.minimapBiomeTintEnabled();
		this.debugColorsEnabled = NanoMinimapClientConfig.debugMinimapColors();
		this.lastColorMode = terrainQuality.name();

		if (debugColorsEnabled) {
			mapColorCount = 0;
			fallbackColorCount = 0;
			specialCaseColorCount = 0;
			waterColorCount = 0;
			lavaColorCount = 0;
			heightShadingAppliedCount = 0;
			biomeTintAppliedCount = 0;
		}
	}

	public Stats stats() {
		return new Stats(
				mapColorCount,
				fallbackColorCount,
				specialCaseColorCount,
				waterColorCount,
				lavaColorCount,
				heightShadingAppliedCount,
				biomeTintAppliedCount,
				lastColorMode);
	}

	/**
	 * Height shading runs on the base colour before tone, so contrast and saturation also act on
	 * the shaded value. applyTone always sets alpha to 0xFF.
	 */
	public int sampleArgb(
			BlockAndTintGetter level,
			BlockPos pos,
			BlockState state,
			int topY,
			int leftNeighborHeight,
			int upNeighborHeight) {
		int argb = resolveBaseArgb(level, pos, state);

		if (shouldApplyHeightShading()) {
			argb = applyHeightShading(argb, topY, leftNeighborHeight, upNeighborHeight);
			if (debugColorsEnabled) {
				heightShadingAppliedCount++;
			}
		}

		argb = applyTone(argb);

		return argb;
	}

	/**
	 * Order matters here: special cases win even over a usable MapColor, and the gray return is
	 * reached only when every earlier step finds nothing.
	 */
	private int resolveBaseArgb(BlockAndTintGetter level, BlockPos pos, BlockState state) {
		// Special cases that the map-color engine does not represent well.
		int specialCase = resolveSpecialCaseColor(level, pos, state);
		if (specialCase != Integer.MIN_VALUE) {
			if (debugColorsEnabled) {
				specialCaseColorCount++;
			}
			return specialCase;
		}

		ResourceLocation blockKey = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
		// A null key gives an empty path, which matches no substring category. The lookup can then
		// fall through to the tag checks or to gray.
		String path = blockKey == null ? "" : blockKey.m_135815_();

		MapColor mapColor = state.m_284242_(level, pos);
		if (isMapColorUsable(mapColor)) {
			if (debugColorsEnabled) {
				mapColorCount++;
			}
			// The alpha is forced to opaque because only the low 24 bits of the MapColor value are
			// kept.
			int mapArgb = 0xFF00_0000 | (mapColor.f_283871_ & 0x00FF_FFFF);
			return maybeBiomeTint(level, pos, state, path, mapArgb);
		}

		// Blocks without a usable MapColor get a muted terrain-appropriate category color
		// instead of all falling back to the generic stone gray.
		int categoryColor = resolveCategoryColor(state, path);
		if (categoryColor != Integer.MIN_VALUE) {
			if (debugColorsEnabled) {
				fallbackColorCount++;
			}
			return maybeBiomeTint(level, pos, state, path, categoryColor);
		}

		if (debugColorsEnabled) {
			fallbackColorCount++;
		}
		return 0xFF7E_8288;
	}

	// Returns Integer.MIN_VALUE when no special case applies.
	private int resolveSpecialCaseColor(BlockAndTintGetter level, BlockPos pos, BlockState state) {
		if (state.m_60819_().m_205070_(FluidTags.f_13131_)) {
			if (debugColorsEnabled) {
				waterColorCount++;
			}
			int waterBase = 0xFF3E73CF;
			int waterTint = maybeWaterBiomeTint(level, pos);
			// Example: with tint off or LOW quality, the tint red is 0x3B and the base red is
			// 0x3E. The mix is 62 + (59 - 62) * 0.22 = 61.34, which rounds to 61.
			return blend(waterBase, waterTint, terrainQuality == MinimapTerrainQuality.HIGH ? 0.35f : 0.22f);
		}
		if (state.m_60819_().m_205070_(FluidTags.f_13132_)) {
			if (debugColorsEnabled) {
				lavaColorCount++;
			}
			return 0xFFE5_6C1F;
		}
		if (state.m_204336_(BlockTags.f_144279_)) {
			return 0xFFE8_EEF7;
		}
		if (state.m_204336_(BlockTags.f_13035_)) {
			// The path is empty, so inside maybeBiomeTint this block is never grass-like. It is
			// tinted as foliage through the same tag check.
			return maybeBiomeTint(level, pos, state, "", 0xFF4F_9B4C);
		}
		if (state.m_204336_(BlockTags.f_13106_)) {
			return 0xFF82_6043;
		}
		return Integer.MIN_VALUE;
	}

	private boolean isMapColorUsable(MapColor mapColor) {
		// Beyond a null or excluded colour, the test averages the channels and measures the spread
		// between the highest and lowest. Example: (128,128,128) has average 128 but spread 0, so
		// it is rejected. (10,12,30) has average 17, so it is rejected as too dark.
		if (mapColor == null || mapColor == MapColor.f_283808_) {
			return false;
		}

		int col = mapColor.f_283871_ & 0x00FF_FFFF;
		int r = (col >>> 16) & 0xFF;
		int g = (col >>> 8) & 0xFF;
		int b = col & 0xFF;

		int min = Math.min(r, Math.min(g, b));
		int max = Math.max(r, Math.max(g, b));
		int spread = max - min;
		int brightness = (r + g + b) / 3;

		// Near-black or barely chromatic MapColors are treated as untrusted so the
		// category fallback can provide a better terrain tone.
		if (brightness < 20) {
			return false;
		}

		return spread >= 2;
	}

	// Returns Integer.MIN_VALUE when no category matches.
	private int resolveCategoryColor(BlockState state, String path) {
		// Checks run top to bottom and the first match wins. So "red_sand" is tested before the
		// sand tag, and "deepslate" and "cobblestone" before the stone-like tags; moving a check
		// changes which colour such blocks get.
		String lower = path.toLowerCase(Locale.ROOT);

		if (lower.contains("ice") || lower.contains("packed_ice") || lower.contains("blue_ice")) {
			return 0xFFA8_D6F6;
		}
		if (lower.contains("planks")) {
			return 0xFFBF_9963;
		}
		if (lower.contains("grass_block") || lower.contains("moss")) {
			return 0xFF5C_A64D;
		}
		if (lower.contains("farmland") || lower.contains("coarse_dirt")) {
			return 0xFF81_6244;
		}
		if (state.m_204336_(BlockTags.f_144274_)) {
			return 0xFF8D_6C48;
		}
		if (lower.contains("deepslate")) {
			return 0xFF4B_4D58;
		}
		if (lower.contains("cobblestone")) {
			return 0xFF7D_8085;
		}
		if (state.m_204336_(BlockTags.f_13061_) || state.m_204336_(BlockTags.f_144266_)) {
			return 0xFF8F_939A;
		}
		if (lower.contains("red_sand")) {
			return 0xFFCC_8854;
		}
		if (state.m_204336_(BlockTags.f_13029_)) {
			return 0xFFE3_D092;
		}
		if (lower.contains("gravel")) {
			return 0xFF86_888D;
		}
		if (lower.contains("glass")) {
			return 0xFFB9_D6E0;
		}
		if (lower.contains("clay")) {
			return 0xFFA9_B4C1;
		}
		if (lower.contains("terracotta")) {
			return 0xFFB8_7957;
		}
		if (lower.contains("netherrack")) {
			return 0xFF7F_413E;
		}
		if (lower.contains("basalt") || lower.contains("blackstone")) {
			return 0xFF51_4D4C;
		}
		if (lower.contains("end_stone")) {
			return 0xFFDD_D8A5;
		}
		if (lower.contains("ore") || lower.contains("iron_block") || lower.contains("copper_block")
				|| lower.contains("gold_block") || lower.contains("raw_")) {
			return 0xFF90_98A6;
		}
		if (lower.contains("crop") || lower.contains("wheat") || lower.contains("carrot") || lower.contains("potato")
				|| lower.contains("beetroot") || lower.contains("melon_stem") || lower.contains("pumpkin_stem")
				|| lower.contains("sapling") || lower.contains("flower") || lower.contains("bush")
				|| lower.contains("fern")) {
			return 0xFF69_B357;
		}

		return Integer.MIN_VALUE;
	}

	private int maybeBiomeTint(BlockAndTintGetter level, BlockPos pos, BlockState state, String path, int baseArgb) {
		// Tint applies only to paths that look grass-like or foliage-like. Grass-like is tested
		// first and picks the grass colour over the foliage colour when both match.
		if (!biomeTintEnabled || terrainQuality == MinimapTerrainQuality.LOW) {
			return baseArgb;
		}

		String lower = path == null ? "" : path.toLowerCase(Locale.ROOT);
		boolean grassLike = lower.contains("grass") || lower.contains("moss") || lower.contains("fern")
				|| lower.contains("crop") || lower.contains("sapling");
		boolean foliageLike = state.m_204336_(BlockTags.f_13035_) || lower.contains("leaves") || lower.contains("vine");
		if (!grassLike && !foliageLike) {
			return baseArgb;
		}

		int tint = grassLike ? BiomeColors.m_108793_(level, pos) : BiomeColors.m_108804_(level, pos);
		if (debugColorsEnabled) {
			biomeTintAppliedCount++;
		}

		// HIGH quality mixes in 40% of the biome colour. Any other non-LOW quality mixes in 22%.
		float blend = terrainQuality == MinimapTerrainQuality.HIGH ? 0.40f : 0.22f;
		return blend(baseArgb, 0xFF00_0000 | (tint & 0x00FF_FFFF), blend);
	}

	private int maybeWaterBiomeTint(BlockAndTintGetter level, BlockPos pos) {
		if (!waterTintEnabled || terrainQuality == MinimapTerrainQuality.LOW) {
			// This fixed colour is still blended into the water base by the caller, so water keeps
			// a slight fixed tint when biome tint is off.
			return 0xFF3B6CC9;
		}
		int tint = BiomeColors.m_108811_(level, pos);
		if (debugColorsEnabled) {
			biomeTintAppliedCount++;
		}
		return 0xFF00_0000 | (tint & 0x00FF_FFFF);
	}

	private boolean shouldApplyHeightShading() {
		if (!heightShadingEnabled) {
			return false;
		}
		if (heightShadingMode == MinimapHeightShadingMode.OFF) {
			return false;
		}
		return terrainQuality != MinimapTerrainQuality.LOW;
	}

	private int applyHeightShading(int argb, int height, int leftNeighborHeight, int upNeighborHeight) {
		// The reference height is the mean of the two neighbours. The difference is held to ±6, so
		// the shade stays within 1 ± 0.48. Example: neighbours 64 and 66 give ref 65; height 70
		// gives delta 5; at strength 0.2, shade = 1 + 5*0.04*0.2*2 = 1.08.
		int ref = (leftNeighborHeight + upNeighborHeight) >> 1;
		int delta = Mth.m_14045_(height - ref, -6, 6);
		float shade = 1.0f + (delta * 0.04f * heightShadingStrength * 2.0f);
		return multiplyRgb(argb, shade);
	}

	private int applyTone(int argb) {
		int r = (argb >>> 16) & 0xFF;
		int g = (argb >>> 8) & 0xFF;
		int b = argb & 0xFF;

		float rf = r / 255.0f;
		float gf = g / 255.0f;
		float bf = b / 255.0f;

		rf = applyContrastAndBrightness(rf);
		gf = applyContrastAndBrightness(gf);
		bf = applyContrastAndBrightness(bf);

		// Saturation scales each channel's distance from a weighted luma. So 0 gives gray, and
		// values above 1 push channels apart before the final clamp to 0..255.
		float luma = (rf * 0.299f) + (gf * 0.587f) + (bf * 0.114f);
		rf = luma + ((rf - luma) * saturation);
		gf = luma + ((gf - luma) * saturation);
		bf = luma + ((bf - luma) * saturation);

		int ri = Mth.m_14045_(Math.round(rf * 255.0f), 0, 255);
		int gi = Mth.m_14045_(Math.round(gf * 255.0f), 0, 255);
		int bi = Mth.m_14045_(Math.round(bf * 255.0f), 0, 255);
		return 0xFF00_0000 | (ri << 16) | (gi << 8) | bi;
	}

	private float applyContrastAndBrightness(float v) {
		// Contrast pivots around mid-gray and then brightness scales the result. Example: 0.8 with
		// contrast 1.1 gives 0.83, which stays 0.83 at brightness 1 and is held within 0..1.
		float contrasted = ((v - 0.5f) * contrast) + 0.5f;
		return Mth.m_14036_(contrasted * brightness, 0.0f, 1.0f);
	}

	/**
	 * Each channel is scaled, rounded and held within 0..255. Any source alpha is dropped for
	 * 0xFF.
	 */
	private int multiplyRgb(int argb, float mul) {
		int r = Mth.m_14045_(Math.round(((argb >>> 16) & 0xFF) * mul), 0, 255);
		int g = Mth.m_14045_(Math.round(((argb >>> 8) & 0xFF) * mul), 0, 255);
		int b = Mth.m_14045_(Math.round((argb & 0xFF) * mul), 0, 255);
		return 0xFF00_0000 | (r << 16) | (g << 8) | b;
	}

	/**
	 * Linear mix per channel, where alpha 0 keeps the base and 1 gives the tint. Alpha is first
	 * held within 0..1, and the result is always opaque.
	 */
	private int blend(int baseArgb, int tintArgb, float alpha) {
		float a = Mth.m_14036_(alpha, 0.0f, 1.0f);
		int br = (baseArgb >>> 16) & 0xFF;
		int bg = (baseArgb >>> 8) & 0xFF;
		int bb = baseArgb & 0xFF;
		int tr = (tintArgb >>> 16) & 0xFF;
		int tg = (tintArgb >>> 8) & 0xFF;
		int tb = tintArgb & 0xFF;
		int r = Mth.m_14045_(Math.round(br + ((tr - br) * a)), 0, 255);
		int g = Mth.m_14045_(Math.round(bg + ((tg - bg) * a)), 0, 255);
		int b = Mth.m_14045_(Math.round(bb + ((tb - bb) * a)), 0, 255);
		return 0xFF00_0000 | (r << 16) | (g << 8) | b;
	}

	public record Stats(
			int mapColorCount,
			int fallbackColorCount,
			int specialCaseColorCount,
			int waterColorCount,
			int lavaColorCount,
			int heightShadingAppliedCount,
			int biomeTintAppliedCount,
			String lastColorMode) {

		public static Stats empty() {
			// "MEDIUM" matches the sampler's starting colour-mode label, so an empty snapshot
			// reads the same as a sampler that has never ticked.
			return new Stats(0, 0, 0, 0, 0, 0, 0, "MEDIUM");
		}
	}
}
