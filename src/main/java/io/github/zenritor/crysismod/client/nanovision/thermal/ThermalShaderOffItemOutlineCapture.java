/*
 * Retains held-item geometry in dedicated mask render types during a frame, then replays it into
 * an owned offscreen target and blends a glow outline from that target over the current draw
 * target. capture hands out vertex consumers from one shared buffer source, backed by
 * per-mask-type builders plus a fallback, and snapshots the projection and model-view matrices at
 * the first capture of the frame. flush replays the geometry under those matrices; the mask types'
 * OUTPUT shard binds the target around their draws, and composite then draws one viewport-sized
 * quad with the composite shader. beginFrame, flush and close each discard retained geometry, and
 * beginFrame and flush assert the render thread.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanogeo.NanoGeoShaderpackCompatibility;
import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;
import io.github.zenritor.crysismod.client.nanovision.NanovisionState;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;

/**
 * Subclasses RenderStateShard with no-op setup and clear actions; the private constructor means
 * the class itself never creates an instance.
 */
public final class ThermalShaderOffItemOutlineCapture extends RenderStateShard {
	private static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * Minimum starting capacity of every builder; per-type builders take the larger of this and
	 * maskType.m_110507_().
	 */
	private static final int BUFFER_SIZE = 32768;
	private static final ResourceLocation COMPOSITE_SHADER = new ResourceLocation(
			"crysismod",
			"thermal_shader_off_item_outline_composite");
	private static final ResourceLocation ENTITY_MASK_SHADER = new ResourceLocation(
			"crysismod",
			"thermal_first_person_item_glow_mask_entity");
	private static final ResourceLocation BLOCK_MASK_SHADER = new ResourceLocation(
			"crysismod",
			"thermal_first_person_item_glow_mask_block");
	/**
	 * Builders are added lazily in capture and reset between frames but never removed; the
	 * insertion-ordered map is handed to createSource on every reset.
	 */
	private static final Map<RenderType, BufferBuilder> BUFFERS = new LinkedHashMap<>();
	private static final BufferBuilder FALLBACK = new BufferBuilder(BUFFER_SIZE);
	/**
	 * Replaced by resetBuffers, so each frame starts from a source built over the current map and
	 * fallback.
	 */
	private static MultiBufferSource.BufferSource source = createSource();
	private static RenderTarget target;
	/**
	 * Set by bindOutput and consumed by restoreOutput, so one restore must follow each bind that
	 * found a target.
	 */
	private static ThermalFramebufferState outputPreviousState;
	private static ShaderInstance compositeShader;
	private static ShaderInstance entityMaskShader;
	private static ShaderInstance blockMaskShader;
	/**
	 * True once capture has handed out a consumer since the last reset; flush does no drawing
	 * while it is false.
	 */
	private static boolean pending;
	/**
	 * Log-once flags that stay set for the life of the class.
	 */
	private static boolean loggedCapture;
	private static boolean loggedComposite;
	private static boolean warned;
	/**
	 * Copies taken at the first capture of a frame, so later changes to the render system matrices
	 * do not alter the replay.
	 */
	private static Matrix4f projection;
	private static Matrix4f modelView;

	/**
	 * Output shard of every mask render type: it binds the offscreen target before their draws and
	 * restores the previous framebuffer after.
	 */
	public static final RenderStateShard.OutputStateShard OUTPUT = new RenderStateShard.OutputStateShard(
			"nanovision_shader_off_item_outline_target",
			ThermalShaderOffItemOutlineCapture::bindOutput,
			ThermalShaderOffItemOutlineCapture::restoreOutput);

	private ThermalShaderOffItemOutlineCapture() {
		super("nanovision_shader_off_item_outline_capture", () -> {
		}, () -> {
		});
	}

	/**
	 * Registers the composite and the two mask shaders with their vertex formats; an IOException
	 * clears all three fields and is logged, and isEnabled requires all three to be non-null.
	 */
	public static void registerShaders(RegisterShadersEvent event) {
		try {
			event.registerShader(
					new ShaderInstance(event.getResourceProvider(), COMPOSITE_SHADER,
							DefaultVertexFormat.f_85817_),
					shader -> compositeShader = shader);
			event.registerShader(
					new ShaderInstance(event.getResourceProvider(), ENTITY_MASK_SHADER,
							DefaultVertexFormat.f_85812_),
					shader -> entityMaskShader = shader);
			event.registerShader(
					new ShaderInstance(event.getResourceProvider(), BLOCK_MASK_SHADER,
							DefaultVertexFormat.f_85811_),
					shader -> blockMaskShader = shader);
		} catch (IOException exception) {
			compositeShader = null;
			entityMaskShader = null;
			blockMaskShader = null;
			LOGGER.error("[CrysisMod][Nanovision] failed to register shader-off item outline shaders", exception);
        }
	}

	/**
	 * Drops anything retained from the previous frame.
	 */
	public static void beginFrame() {
		RenderSystem.assertOnRenderThread();
		resetBuffers();
	}

	/**
	 * Returns null when capture is disabled, the type is null, or no mask type exists for it;
	 * otherwise returns the source's consumer for the mask type.
	 */
	public static VertexConsumer capture(RenderType original) {
		if (!isEnabled() || original == null) {
			return null;
		}

		RenderType maskType = ThermalShaderOffItemOutlineRenderTypes.capture(original);
		if (maskType == null) {
			return null;
		}

		// Gives the mask type its own builder before the source is asked, sized to at least that
		// type's own buffer size.
		BUFFERS.computeIfAbsent(maskType,
				ignored -> new BufferBuilder(Math.max(BUFFER_SIZE, maskType.m_110507_())));
		// Only the first capture of a frame records matrices, so all geometry captured in that
		// frame replays under the same pair.
		if (!pending) {
			projection = new Matrix4f(RenderSystem.getProjectionMatrix());
			modelView = new Matrix4f(RenderSystem.getModelViewMatrix());
		}
		pending = true;
		if (!loggedCapture) {
			loggedCapture = true;
			LOGGER.info("[CrysisMod][Nanovision][ShaderOffOutline] retained complete held-item geometry in an owned silhouette target");
        }
		return source.m_6299_(maskType);
	}

	/**
	 * Skips and resets when nothing was captured, matrices are missing or every builder is empty;
	 * otherwise draws and always resets in finally.
	 */
	public static void flush() {
		RenderSystem.assertOnRenderThread();
		if (!pending || projection == null || modelView == null || !hasVertices()) {
			resetBuffers();
			return;
        }

		// The caller's framebuffer state is captured first so every exit path can put it back.
		ThermalFramebufferState caller = ThermalFramebufferState.capture();
		// Projection is backed up and the model-view stack pushed here, so the finally block can
		// pop and restore them whether drawing succeeds or throws.
		RenderSystem.backupProjectionMatrix();
		PoseStack modelViewStack = RenderSystem.getModelViewStack();
		modelViewStack.m_85836_();
		try {
			if (!caller.restoreAndValidateDrawTarget() || !ensureTarget(caller.viewportWidth(), caller.viewportHeight())) {
				return;
            }
			// Clears the target to transparent colour and cleared depth, then returns to the
			// caller's framebuffer; the target is bound again only through OUTPUT during the mask
			// draws.
			target.m_83947_(false);
			RenderSystem.clearColor(0.0F, 0.0F, 0.0F, 0.0F);
			RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT,
					Minecraft.f_91002_);
			caller.restore();

			// Replays the snapshotted matrices so the retained geometry lands where it was first
			// drawn on screen.
			RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276450_);
			modelViewStack.m_85850_().m_252922_().set(modelView);
			RenderSystem.applyModelViewMatrix();
			// Arm samplers and InSize on both mask shaders are set before the source call in the
			// next step.
			prepareMaskShaders(caller.viewportWidth(), caller.viewportHeight());
			source.m_109911_();
			composite(caller);
			if (!loggedComposite) {
				loggedComposite = true;
				LOGGER.info("[CrysisMod][Nanovision][ShaderOffOutline] composited complete held-item exterior before HUD");
			}
		} catch (Throwable throwable) {
			if (!warned) {
				warned = true;
				LOGGER.warn("[CrysisMod][Nanovision] shader-off held-item outline failed; base spectrum kept",
						throwable);
            }
		} finally {
			// Resets blend, depth mask and depth test to their enabled defaults, since composite
			// changes all three.
			RenderSystem.disableBlend();
			RenderSystem.depthMask(true);
			RenderSystem.enableDepthTest();
			modelViewStack.m_85849_();
			RenderSystem.applyModelViewMatrix();
			RenderSystem.restoreProjectionMatrix();
			caller.restore();
			resetBuffers();
        }
	}

	/**
	 * Releases the builders and the offscreen target; a later flush recreates the target through
	 * ensureTarget.
	 */
	public static void close() {
		resetBuffers();
		if (target != null) {
			target.m_83930_();
        }
		target = null;
		outputPreviousState = null;
	}

	static ShaderInstance entityMaskShader() {
		return entityMaskShader;
	}

	static ShaderInstance blockMaskShader() {
		return blockMaskShader;
	}

	/**
	 * Every listed condition must hold, including glow ratio above 0.0001 and strength above
	 * 0.001, so near-zero settings turn capture off entirely.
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
				&& NanovisionConfig.thermalHeldItemOuterGlowRatio() > 0.0001D
				&& NanovisionConfig.thermalHeldItemOuterGlowStrength() > 0.001D
				&& compositeShader != null
				&& entityMaskShader != null
				&& blockMaskShader != null;
    }

	/**
	 * Clamps each size to at least 1, e.g. a 0 by 720 viewport gives 1 by 720, reuses a target of
	 * that exact size, and otherwise destroys and recreates it; it returns true on every path.
	 */
	private static boolean ensureTarget(int width, int height) {
		width = Math.max(1, width);
		height = Math.max(1, height);
		if (target != null && target.f_83915_ == width && target.f_83916_ == height) {
			return true;
        }
		if (target != null) {
			target.m_83930_();
        }
		target = new TextureTarget(width, height, true, Minecraft.f_91002_);
		target.m_83931_(0.0F, 0.0F, 0.0F, 0.0F);
		target.m_83936_(GL11.GL_LINEAR);
		return true;
    }

	/**
	 * With no target this is a no-op, and restoreOutput then has nothing to restore.
	 */
	private static void bindOutput() {
		if (target == null) {
			return;
        }
		outputPreviousState = ThermalFramebufferState.capture();
		target.m_83947_(false);
	}

	private static void restoreOutput() {
		if (outputPreviousState != null) {
			outputPreviousState.restore();
			outputPreviousState = null;
        }
	}

	/**
	 * Returns early without drawing if there is no target or composite shader, or the caller's
	 * draw target fails validation.
	 */
	private static void composite(ThermalFramebufferState caller) {
		if (target == null || compositeShader == null || !caller.restoreAndValidateDrawTarget()) {
			return;
        }

		compositeShader.m_173350_("MaskSampler", target.m_83975_());
		set(compositeShader, "InSize", target.f_83915_, target.f_83916_);
		// Glow radius is the smaller target side times the ratio times 0.18, clamped to 2 to 24
		// pixels, e.g. 1080 times 0.1 times 0.18 gives 19.44, while a ratio of 0.5 gives 97.2 and
		// clamps to 24.
		float radius = (float) Math.max(2.0D, Math.min(
				Math.min(target.f_83915_, target.f_83916_)
						* NanovisionConfig.thermalHeldItemOuterGlowRatio() * 0.18D,
				24.0D));
		set(compositeShader, "GlowRadiusPx", radius);
		set(compositeShader, "GlowStrength", (float) NanovisionConfig.thermalHeldItemOuterGlowStrength());

		int width = caller.viewportWidth();
		int height = caller.viewportHeight();
		// Orthographic pixel space with y = 0 at the top; the -2000 translation puts the quad
		// inside the 1000 to 3000 depth range.
		RenderSystem.setProjectionMatrix(
				new Matrix4f().setOrtho(0.0F, width, height, 0.0F, 1000.0F, 3000.0F),
				VertexSorting.f_276633_);
		PoseStack stack = RenderSystem.getModelViewStack();
		stack.m_166856_();
		stack.m_85837_(0.0D, 0.0D, -2000.0D);
		RenderSystem.applyModelViewMatrix();
		RenderSystem.disableDepthTest();
		RenderSystem.depthMask(false);
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.setShader(() -> compositeShader);
		BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
		buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
		// The quad covers the whole viewport, and v = 0 sits at the bottom edge (y = height) while
		// v = 1 sits at the top.
		buffer.m_5483_(0.0D, height, 0.0D).m_7421_(0.0F, 0.0F).m_5752_();
		buffer.m_5483_(width, height, 0.0D).m_7421_(1.0F, 0.0F).m_5752_();
		buffer.m_5483_(width, 0.0D, 0.0D).m_7421_(1.0F, 1.0F).m_5752_();
		buffer.m_5483_(0.0D, 0.0D, 0.0D).m_7421_(0.0F, 1.0F).m_5752_();
		BufferUploader.m_231202_(buffer.m_231175_());
		compositeShader.m_173362_();
    }

	private static void prepareMaskShaders(int width, int height) {
		prepareMaskShader(entityMaskShader, width, height);
		prepareMaskShader(blockMaskShader, width, height);
	}

	private static void prepareMaskShader(ShaderInstance shader, int width, int height) {
		if (shader == null) {
			return;
        }
		prepareArmMask(shader, HumanoidArm.LEFT, "Left");
		prepareArmMask(shader, HumanoidArm.RIGHT, "Right");
		set(shader, "InSize", width, height);
	}

	/**
	 * Uses the arm's snapshot target when it is valid and non-null, otherwise binds the client
	 * target from m_91385_ so the samplers are still bound; ArmEnabled tells the shader which case
	 * applies.
	 */
	private static void prepareArmMask(
			ShaderInstance shader,
			HumanoidArm arm,
			String prefix) {
		RenderTarget armTarget = ThermalFirstPersonItemArmSnapshots.target(arm);
		boolean valid = ThermalFirstPersonItemArmSnapshots.isValid(arm) && armTarget != null;
		RenderTarget fallback = Minecraft.m_91087_().m_91385_();
		RenderTarget sampler = valid ? armTarget : fallback;
		if (sampler != null) {
			shader.m_173350_(prefix + "ArmMaskSampler", sampler.m_83975_());
			shader.m_173350_(prefix + "ArmDepthSampler", sampler.m_83980_());
        }
		setInt(shader, prefix + "ArmEnabled", valid ? 1 : 0);
	}

	/**
	 * True as soon as the fallback or any per-type builder reports m_231164_ as false.
	 */
	private static boolean hasVertices() {
		if (!FALLBACK.m_231164_()) {
			return true;
        }
		for (BufferBuilder buffer : BUFFERS.values()) {
			if (!buffer.m_231164_()) {
				return true;
            }
        }
		return false;
	}

	/**
	 * Also clears pending and both matrix snapshots, so the next capture records fresh matrices.
	 */
	private static void resetBuffers() {
		for (BufferBuilder buffer : BUFFERS.values()) {
			prepareForReuse(buffer);
        }
		prepareForReuse(FALLBACK);
		source = createSource();
		pending = false;
		projection = null;
		modelView = null;
	}

	/**
	 * When m_85732_ reports true, the result of m_231168_ is released before m_85730_ is called.
	 */
	private static void prepareForReuse(BufferBuilder buffer) {
		if (buffer.m_85732_()) {
			BufferBuilder.RenderedBuffer abandoned = buffer.m_231168_();
			if (abandoned != null) {
				abandoned.m_231200_();
            }
        }
		buffer.m_85730_();
	}

	private static MultiBufferSource.BufferSource createSource() {
		return MultiBufferSource.m_109900_(BUFFERS, FALLBACK);
	}

	/**
	 * Uniforms that the shader does not declare are skipped silently, so a shader may omit any of
	 * them.
	 */
	private static void set(ShaderInstance shader, String name, float value) {
		Uniform uniform = shader.m_173348_(name);
		if (uniform != null) {
			uniform.m_5985_(value);
        }
	}

	private static void set(ShaderInstance shader, String name, float x, float y) {
		Uniform uniform = shader.m_173348_(name);
		if (uniform != null) {
			uniform.m_7971_(x, y);
        }
	}

	private static void setInt(ShaderInstance shader, String name, int value) {
		Uniform uniform = shader.m_173348_(name);
		if (uniform != null) {
			uniform.m_142617_(value);
        }
	}
}
