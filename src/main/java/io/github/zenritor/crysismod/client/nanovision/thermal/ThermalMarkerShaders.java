/*
 * Registers three marker shaders on RegisterShadersEvent and stores each in a volatile field when
 * its load callback runs. ThermalMarkerRenderTypes uses the getters as shader suppliers, so they
 * are called at draw time. When a field is still null, a getter substitutes a fallback and logs a
 * warning once per registration cycle. The solid getter falls back to the marker getter, which can
 * itself fall back to a vanilla shader.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;

import java.io.IOException;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.slf4j.Logger;

public final class ThermalMarkerShaders {
	private static final Logger LOGGER = LogUtils.getLogger();
	private static final ResourceLocation MARKER_SHADER =
			new ResourceLocation("crysismod", "thermal_marker_mask");
	private static final ResourceLocation SOLID_MARKER_SHADER =
			new ResourceLocation("crysismod", "thermal_marker_solid");
	private static final ResourceLocation BLOCK_MARKER_SHADER =
			new ResourceLocation("crysismod", "thermal_block_marker");

	private static volatile ShaderInstance markerShader;
	private static volatile ShaderInstance solidMarkerShader;
	private static volatile ShaderInstance blockMarkerShader;
	/**
	 * Each flag limits its warning to once until the matching shader registers again; they are
	 * plain booleans, not volatile like the shader fields.
	 */
	private static boolean warnedFallback;
	private static boolean warnedSolidFallback;
	private static boolean warnedBlockFallback;

	private ThermalMarkerShaders() {
	}

	public static void register(RegisterShadersEvent event) {
		// One try covers all three shaders: an IOException from any constructor skips the
		// registrations after it, and the catch clears all three fields so every getter falls
		// back.
		try {
			// The vertex format given here must match the format of the render types that draw
			// with this shader.
			event.registerShader(
					new ShaderInstance(event.getResourceProvider(), MARKER_SHADER, DefaultVertexFormat.f_85812_),
					shader -> {
						markerShader = shader;
						// Re-arms the warning so that if this shader is lost later, the loss is
						// logged again.
						warnedFallback = false;
						if (NanovisionConfig.nanovisionDebug()) {
							LOGGER.info("[CrysisMod][Nanovision] registered marker shader {}", MARKER_SHADER);
						}
					}
			);
			event.registerShader(
					new ShaderInstance(event.getResourceProvider(), SOLID_MARKER_SHADER, DefaultVertexFormat.f_85812_),
					shader -> {
						solidMarkerShader = shader;
						warnedSolidFallback = false;
						if (NanovisionConfig.nanovisionDebug()) {
							LOGGER.info("[CrysisMod][Nanovision] registered solid marker shader {}", SOLID_MARKER_SHADER);
						}
					}
			);
			event.registerShader(
					new ShaderInstance(event.getResourceProvider(), BLOCK_MARKER_SHADER, DefaultVertexFormat.f_85815_),
					shader -> {
						blockMarkerShader = shader;
						warnedBlockFallback = false;
						if (NanovisionConfig.nanovisionDebug()) {
							LOGGER.info("[CrysisMod][Nanovision] registered block marker shader {}", BLOCK_MARKER_SHADER);
						}
					}
			);
		} catch (IOException exception) {
			markerShader = null;
			solidMarkerShader = null;
			blockMarkerShader = null;
			LOGGER.error("[CrysisMod][Nanovision] failed to register marker shader {}", MARKER_SHADER, exception);
		}
	}

	public static ShaderInstance markerShader() {
		if (markerShader == null) {
			if (!warnedFallback) {
				warnedFallback = true;
				LOGGER.warn("[CrysisMod][Nanovision] marker shader unavailable, using vanilla fallback");
			}
			return GameRenderer.m_172667_();
		}
		return markerShader;
	}

	public static ShaderInstance solidMarkerShader() {
		if (solidMarkerShader == null) {
			if (!warnedSolidFallback) {
				warnedSolidFallback = true;
				LOGGER.warn("[CrysisMod][Nanovision] solid marker shader unavailable, using textured marker fallback");
			}
			// Chains to the textured marker getter, so a missing solid shader can end on the
			// vanilla shader if the marker shader is missing too.
			return markerShader();
		}
		return solidMarkerShader;
	}

	public static ShaderInstance blockMarkerShader() {
		if (blockMarkerShader == null) {
			if (!warnedBlockFallback) {
				warnedBlockFallback = true;
				LOGGER.warn("[CrysisMod][Nanovision] block marker shader unavailable, using position-color fallback");
			}
			return GameRenderer.m_172811_();
		}
		return blockMarkerShader;
	}
}
