package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.systems.RenderSystem;

import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;
import io.github.zenritor.crysismod.client.nanovision.ThermalVisualPreset;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/** Screen-space size measurement for thermal rendering. */
public final class ThermalScreenProjection {
	/** Legacy V1 encodes 512 projected pixels to one shader unit. */
	public static final float LEGACY_ENCODED_HEIGHT_RANGE_PX = 512.0f;

	/** Improved V2 encodes 1024 projected pixels to one shader unit. */
	public static final float IMPROVED_V2_ENCODED_HEIGHT_RANGE_PX = 1024.0f;

	private ThermalScreenProjection() {
	}

	/**
	 * Returns 0.01 when no game renderer or entity exists, which is below the smallest encoded
	 * value of 8/range.
	 */
	public static float encodedProjectedHeight(LivingEntity entity) {
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91063_ == null || entity == null) {
			return 0.01f;
		}

		Camera camera = minecraft.f_91063_.m_109153_();
		// Distance is measured to the centre of the bounding box, not the feet.
		double distance = camera.m_90583_().m_82554_(entity.m_20191_().m_82399_());
		return encodedProjectedHeight(entity.m_20206_(), distance);
	}

	/**
	 * Return the distance-compensated projected screen height of an object,
	 * encoded to the current shader range.
	 *
	 * <p>The projected height scales with the object's height and is inversely
	 * proportional to distance.
	 */
	public static float encodedProjectedHeight(double entityHeight, double distance) {
		Minecraft minecraft = Minecraft.m_91087_();
		int framebufferHeight = minecraft.m_91385_() != null
				? minecraft.m_91385_().f_83916_
				: minecraft.m_91268_().m_85442_();
		double halfFramebuffer = Math.max(1.0, framebufferHeight) * 0.5
				* currentVerticalProjectionScale(minecraft);
		// Projected size uses height times half-framebuffer times the vertical projection scale
		// over distance, with distance floored at 0.5 blocks. Example: 1.8 high, 1080 px
		// framebuffer, scale 1.0, 10 blocks away gives 1.8*540/10 = 97.2 px.
		double projectedPixels = entityHeight * halfFramebuffer / Math.max(distance, 0.5);

		return encodeProjectedHeightPixels(projectedPixels);
	}

	/**
	 * Use the active projection matrix when it is available and sane, and
	 * otherwise derive the scale from the FOV option.
	 */
	private static double currentVerticalProjectionScale(Minecraft minecraft) {
		// The projection matrix can only be read on the render thread. Values outside 0.05 to 100
		// are rejected in favour of the FOV option.
		if (RenderSystem.isOnRenderThread()) {
			float projectionScale = Math.abs(RenderSystem.getProjectionMatrix().m11());
			if (Float.isFinite(projectionScale) && projectionScale >= 0.05f && projectionScale <= 100.0f) {
				return projectionScale;
			}
		}

		double fovDegrees = minecraft.f_91066_.m_231837_().m_231551_();
		// Vertical scale is cot(fov/2). Example: a FOV of 90 degrees gives 1/tan(45°) = 1.0.
		return 1.0 / Math.tan(Math.toRadians(fovDegrees) * 0.5);
	}

	public static float encodeProjectedHeightPixels(double projectedHeightPixels) {
		float range = encodedHeightRangePx();
		// Pixels are clamped to 8..range before dividing, so the result lies in 8/range..1.
		// Example: 97.2 px at range 512 gives 0.19.
		return (float) (Mth.m_14008_(projectedHeightPixels, 8.0, range) / range);
	}

	public static float encodedHeightRangePx() {
		return encodedHeightRangePx(NanovisionConfig.thermalVisualPreset());
	}

	public static float encodedHeightRangePx(ThermalVisualPreset visualPreset) {
		// A null preset falls back to the legacy 512 px range.
		return visualPreset != null && visualPreset.usesImprovedV2Model()
				? IMPROVED_V2_ENCODED_HEIGHT_RANGE_PX : LEGACY_ENCODED_HEIGHT_RANGE_PX;
	}
}
