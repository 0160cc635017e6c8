/*
 * Builds and caches render types that draw a halo around first-person held-item geometry when no
 * shader pack is active. One registered shader serves the entity vertex format and one serves the
 * block format. Each render type is created lazily per cutout texture and layout, with separate
 * caches for body and scope halos. Scope halos are queued per buffer source; beginFrame clears the
 * queue and flushScopeBatches submits it inside the item-capture source delegation. Halo radius,
 * opacity and viewport are written as uniforms each time the shader state is applied.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanogeo.NanoGeoShaderpackCompatibility;
import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;
import io.github.zenritor.crysismod.client.nanovision.NanovisionState;
import io.github.zenritor.crysismod.mixin.client.nanovision.RenderTypeCompositeAccessor;
import io.github.zenritor.crysismod.mixin.client.nanovision.RenderTypeCompositeStateAccessor;
import io.github.zenritor.crysismod.mixin.client.nanovision.TextureStateShardAccessor;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.slf4j.Logger;

/** Shader-off halo render types for held-item geometry. */
public final class ThermalShaderOffGeometryHalo extends RenderStateShard {
	private static final Logger LOGGER = LogUtils.getLogger();
	private static final ResourceLocation ENTITY_SHADER = new ResourceLocation("crysismod",
			"thermal_shader_off_geometry_halo_entity");
	private static final ResourceLocation BLOCK_SHADER = new ResourceLocation("crysismod",
			"thermal_shader_off_geometry_halo_block");
	/**
	 * The two caches stay apart because body and scope halos differ in cull state, even for the
	 * same texture and layout.
	 */
	private static final Map<HaloKey, RenderType> BODY_TYPES = new ConcurrentHashMap<>();
	private static final Map<HaloKey, RenderType> SCOPE_TYPES = new ConcurrentHashMap<>();
	/**
	 * Keyed by buffer-source identity, with a set that keeps insertion order so halos are
	 * submitted in queue order.
	 */
	private static final Map<MultiBufferSource.BufferSource, Set<RenderType>> PENDING_SCOPE_BATCHES =
			new IdentityHashMap<>();
	/**
	 * The setup and clear actions do nothing, so the halo draws into whatever output target the
	 * caller has bound.
	 */
	private static final RenderStateShard.OutputStateShard CALLER_TARGET =
			new RenderStateShard.OutputStateShard("nanovision_shader_off_halo_caller_target", () -> {},
					() -> {});
	private static ShaderInstance entityShader;
	private static ShaderInstance blockShader;
	/**
	 * Each log flag makes its message appear once per session.
	 */
	private static boolean loggedBodyRoute;
	private static boolean loggedScopeRoute;
	private static boolean loggedBodySubmit;
	private static boolean loggedScopeSubmit;
	private static boolean loggedRejectedRoute;
	private static final boolean DIRECT_GEOMETRY_ROUTE_ENABLED = false;

	private ThermalShaderOffGeometryHalo() {
		super("nanovision_shader_off_geometry_halo", () -> {
		}, () -> {
		});
	}

	/**
	 * The callbacks store each shader when it finishes loading. On IOException both fields are
	 * cleared, and a null shader keeps isEnabled false.
	 */
	public static void registerShaders(RegisterShadersEvent event) {
		try {
			event.registerShader(new ShaderInstance(event.getResourceProvider(), ENTITY_SHADER,
					DefaultVertexFormat.f_85812_), shader -> entityShader = shader);
			event.registerShader(new ShaderInstance(event.getResourceProvider(), BLOCK_SHADER,
					DefaultVertexFormat.f_85811_), shader -> blockShader = shader);
		} catch (IOException exception) {
			entityShader = null;
			blockShader = null;
			LOGGER.error("[CrysisMod][Nanovision] failed to register shader-off geometry halo shaders",
					exception);
		}
	}

	public static VertexConsumer captureBody(MultiBufferSource.BufferSource source, RenderType original) {
		return null;
	}

	public static VertexConsumer captureScopeBody(MultiBufferSource.BufferSource source,
			RenderType original) {
		return null;
	}

	public static RenderType typeForBody(RenderType original) {
		return null;
	}

	/**
	 * Drops batches queued in the previous frame that were never flushed.
	 */
	public static void beginFrame() {
		PENDING_SCOPE_BATCHES.clear();
	}

	/**
	 * Logs only the first non-null halo submitted.
	 */
	public static void noteBodyBatchSubmitted(RenderType halo) {
		if (loggedBodySubmit || halo == null) {
			return;
		}
		loggedBodySubmit = true;
		LOGGER.info("[CrysisMod][Nanovision][ShaderOffHalo] body halo batch submitted: {}", halo);
	}

	public static void flushScopeBatches() {
		if (PENDING_SCOPE_BATCHES.isEmpty()) {
			return;
		}
		// The queue is copied and cleared before drawing, so batches queued while drawing go into
		// the next flush instead of the map being iterated.
		Map<MultiBufferSource.BufferSource, Set<RenderType>> pending =
				new IdentityHashMap<>(PENDING_SCOPE_BATCHES);
		PENDING_SCOPE_BATCHES.clear();
		for (Map.Entry<MultiBufferSource.BufferSource, Set<RenderType>> entry : pending.entrySet()) {
			// Delegation is begun per source and ended in finally, so it stays paired even if a
			// submit throws.
			ThermalFirstPersonItemCapture.beginSourceDelegation();
			try {
				for (RenderType halo : entry.getValue()) {
					entry.getKey().m_109912_(halo);
					if (!loggedScopeSubmit) {
						loggedScopeSubmit = true;
						LOGGER.info("[CrysisMod][Nanovision][ShaderOffHalo] semantic scope halo batch submitted: {}",
								halo);
					}
				}
			} finally {
				ThermalFirstPersonItemCapture.endSourceDelegation();
			}
		}
	}

	/**
	 * Scope bodies are recognised only by this fragment in the render type's text form.
	 */
	public static boolean isScopeBodyRenderType(RenderType type) {
		return type != null && type.toString().contains("crysismod_nanovision_first_person_scope_body_");
	}

	private static RenderType typeForScope(RenderType original) {
		return isEnabled() ? resolve(original, SCOPE_TYPES, true) : null;
	}

	/**
	 * The buffer is fetched inside the delegation bracket, and a null source or halo yields null
	 * without touching it.
	 */
	private static VertexConsumer capture(MultiBufferSource.BufferSource source, RenderType halo) {
		if (source == null || halo == null) {
			return null;
		}
		ThermalFirstPersonItemCapture.beginSourceDelegation();
		try {
			return source.m_6299_(halo);
		} finally {
			ThermalFirstPersonItemCapture.endSourceDelegation();
		}
	}

	/**
	 * Every condition must hold: no shader pack, a player present, first-person camera (as
	 * labelled in the rejection log), Nanovision active, held-item glow enabled and not disabled
	 * for debugging, ratio and strength above small thresholds, and both shaders loaded.
	 */
	private static boolean isEnabled() {
		Minecraft minecraft = Minecraft.m_91087_();
		return !NanoGeoShaderpackCompatibility.isShaderPackActive()
				&& minecraft != null
				&& minecraft.f_91074_ != null
				&& minecraft.f_91066_.m_92176_().m_90612_()
				&& NanovisionState.isActive(minecraft.f_91074_)
				&& NanovisionConfig.thermalHeldItemsEnabled()
				&& !NanovisionConfig.thermalMarkerDebugDisableGlow()
				&& NanovisionConfig.thermalHeldItemOuterGlowRatio() > 0.0001
				&& NanovisionConfig.thermalHeldItemOuterGlowStrength() > 0.001
				&& entityShader != null
				&& blockShader != null;
	}

	private static void logRejected(String route, RenderType original) {
		if (loggedRejectedRoute) {
			return;
		}
		// Only the first rejection is logged, with each gating value spelled out.
		loggedRejectedRoute = true;
		Minecraft minecraft = Minecraft.m_91087_();
		LOGGER.info("[CrysisMod][Nanovision][ShaderOffHalo] {} route rejected: shaderpack={} player={} firstPerson={} nanovision={} items={} ratio={} strength={} entityShader={} blockShader={} renderType={}",
				route,
				NanoGeoShaderpackCompatibility.isShaderPackActive(),
				minecraft != null && minecraft.f_91074_ != null,
				minecraft != null && minecraft.f_91066_.m_92176_().m_90612_(),
				minecraft != null && minecraft.f_91074_ != null && NanovisionState.isActive(minecraft.f_91074_),
				NanovisionConfig.thermalHeldItemsEnabled(),
				NanovisionConfig.thermalHeldItemOuterGlowRatio(),
				NanovisionConfig.thermalHeldItemOuterGlowStrength(),
				entityShader != null,
				blockShader != null,
				original);
	}

	/**
	 * Only composite QUADS types in the entity or block format qualify, and a type with no cutout
	 * texture yields null. computeIfAbsent gives one halo type per texture and layout, shared
	 * across calls.
	 */
	private static RenderType resolve(RenderType original, Map<HaloKey, RenderType> types, boolean scope) {
		if (!(original instanceof RenderTypeCompositeAccessor composite)
				|| original.m_173186_() != VertexFormat.Mode.QUADS) {
			return null;
		}
		Layout layout;
		if (original.m_110508_() == DefaultVertexFormat.f_85812_) {
			layout = Layout.NEW_ENTITY;
		} else if (original.m_110508_() == DefaultVertexFormat.f_85811_) {
			layout = Layout.BLOCK;
		} else {
			return null;
		}
		RenderStateShard.EmptyTextureStateShard textureState =
				((RenderTypeCompositeStateAccessor) (Object) composite.crysismod$getState()).crysismod$getTextureState();
		Optional<ResourceLocation> texture = ((TextureStateShardAccessor) textureState).crysismod$cutoutTexture();
		return texture.map(resource -> types.computeIfAbsent(new HaloKey(resource, layout),
				key -> create(key, scope))).orElse(null);
	}

	/**
	 * The texture is bound without blur or mipmaps. Culling depends on scope, and the write mask
	 * writes colour but not depth, so the halo never occludes later geometry. The name encodes
	 * scope and layout but not the texture.
	 */
	private static RenderType create(HaloKey key, boolean scope) {
		VertexFormat format = key.layout == Layout.NEW_ENTITY
				? DefaultVertexFormat.f_85812_
				: DefaultVertexFormat.f_85811_;
		RenderStateShard.ShaderStateShard shader = key.layout == Layout.NEW_ENTITY
				? new RenderStateShard.ShaderStateShard(ThermalShaderOffGeometryHalo::prepareEntityShader)
				: new RenderStateShard.ShaderStateShard(ThermalShaderOffGeometryHalo::prepareBlockShader);
		RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
				.m_173292_(shader)
				.m_173290_(new RenderStateShard.TextureStateShard(key.texture, false, false))
				.m_110685_(RenderStateShard.f_110139_)
				.m_110661_(scope ? RenderStateShard.f_110158_ : RenderStateShard.f_110110_)
				.m_110663_(RenderStateShard.f_110113_)
				.m_110687_(new RenderStateShard.WriteMaskStateShard(true, false))
				.m_110675_(CALLER_TARGET)
				.m_110691_(true);
		return RenderType.m_173215_("crysismod_nanovision_shader_off_" + (scope ? "scope_halo" : "item_halo")
				+ "_" + key.layout.name().toLowerCase(), format, VertexFormat.Mode.QUADS, 256, true, false,
				state);
	}

	/**
	 * Passed as a method reference, so the current static field is read each time the state is
	 * applied and a reloaded shader is picked up.
	 */
	private static ShaderInstance prepareEntityShader() {
		return prepare(entityShader);
	}

	private static ShaderInstance prepareBlockShader() {
		return prepare(blockShader);
	}

	/**
	 * Width and height fall back to 1 when m_91385_ returns null. The radius is min(width, height)
	 * × ratio × 0.1, clamped to 1..7 px: at a height of 1080 with ratio 0.02 it is 2.16, and with
	 * ratio 0.1 it is capped at 7. The opacity is strength × 0.52, capped at 0.68, so strength 1
	 * gives 0.52 and strength 2 gives 0.68.
	 */
	private static ShaderInstance prepare(ShaderInstance shader) {
		if (shader == null) {
			return null;
		}
		Minecraft minecraft = Minecraft.m_91087_();
		int width = minecraft.m_91385_() == null ? 1 : minecraft.m_91385_().f_83915_;
		int height = minecraft.m_91385_() == null ? 1 : minecraft.m_91385_().f_83916_;
		float radius = (float) Math.max(1.0, Math.min(
				Math.min(width, height) * NanovisionConfig.thermalHeldItemOuterGlowRatio() * 0.1,
				7.0));
		float opacity = (float) Math.min(0.68, NanovisionConfig.thermalHeldItemOuterGlowStrength() * 0.52);
		set(shader, "Viewport", width, height);
		set(shader, "HaloRadiusPx", radius);
		set(shader, "HaloOpacity", opacity);
		return shader;
	}

	/**
	 * A uniform the shader does not declare is skipped silently, so the shader files may omit any
	 * of them.
	 */
	private static void set(ShaderInstance shader, String name, float x, float y) {
		Uniform uniform = shader.m_173348_(name);
		if (uniform != null) {
			uniform.m_7971_(x, y);
		}
	}

	private static void set(ShaderInstance shader, String name, float value) {
		Uniform uniform = shader.m_173348_(name);
		if (uniform != null) {
			uniform.m_5985_(value);
		}
	}

	private static Set<RenderType> newPendingScopeSet(MultiBufferSource.BufferSource ignored) {
		return new LinkedHashSet<>();
	}

	/**
	 * Selects both the vertex format and the shader used for a halo type.
	 */
	private enum Layout {
		NEW_ENTITY,
		BLOCK
	}

	/**
	 * Record equality on texture and layout makes it usable as the cache key.
	 */
	private record HaloKey(ResourceLocation texture, Layout layout) {
	}
}
