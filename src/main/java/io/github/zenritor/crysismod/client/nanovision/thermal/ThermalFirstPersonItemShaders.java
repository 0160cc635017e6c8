/*
 * Decides which thermal shaders draw over first-person held items, and fills their uniforms before
 * each overlay draw. register loads an entity-format shader and a block-format shader through the
 * registration event, and the event's callback stores each one. A load failure leaves that shader
 * null, and isAvailable is true only when both loaded. prepareGeometryOverlay sends the same state
 * to each shader that exists: a per-arm snapshot or fallback target, the destination size,
 * strengths from config and the activation flash. The two shader fields are volatile, because the
 * registration callback writes them and the render-side accessors read them.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanovision.NanovisionActivationOverlay;
import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.slf4j.Logger;

public final class ThermalFirstPersonItemShaders {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final ResourceLocation ENTITY_OVERLAY_SHADER = new ResourceLocation(
            "crysismod", "thermal_first_person_item_entity");
    private static final ResourceLocation BLOCK_OVERLAY_SHADER = new ResourceLocation(
            "crysismod", "thermal_first_person_item_block");

    private static volatile ShaderInstance entityOverlayShader;
    private static volatile ShaderInstance blockOverlayShader;

    private ThermalFirstPersonItemShaders() {
    }

    public static void register(RegisterShadersEvent event) {
        // Each shader has its own try, so an IOException for the entity shader does not stop the
        // block shader from loading.
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ENTITY_OVERLAY_SHADER, DefaultVertexFormat.f_85812_),
                    shader -> entityOverlayShader = shader);
        } catch (IOException exception) {
            // Clearing the field on failure keeps isAvailable false, so no shader from an earlier
            // registration stays in use.
            entityOverlayShader = null;
            LOGGER.error("[CrysisMod][Nanovision] failed to register held-item entity overlay shader {}",
                    ENTITY_OVERLAY_SHADER, exception);
        }
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    BLOCK_OVERLAY_SHADER, DefaultVertexFormat.f_85811_),
                    shader -> blockOverlayShader = shader);
        } catch (IOException exception) {
            blockOverlayShader = null;
            LOGGER.error("[CrysisMod][Nanovision] failed to register held-item block overlay shader {}",
                    BLOCK_OVERLAY_SHADER, exception);
        }
    }

    static ShaderInstance entityOverlayShader() {
        return entityOverlayShader;
    }

    static ShaderInstance blockOverlayShader() {
        return blockOverlayShader;
    }

    static boolean isAvailable() {
        return entityOverlayShader != null && blockOverlayShader != null;
    }

    static void prepareGeometryOverlay(RenderTarget destination) {
        // A null destination skips every uniform update, so both shaders keep the values from the
        // previous call.
        if (destination == null) {
            return;
        }
        prepare(entityOverlayShader, destination);
        prepare(blockOverlayShader, destination);
    }

    /**
     * Only delegates to prepareGeometryOverlay, so both entry points leave the shaders in the same
     * state.
     */
    static void prepareInlineGeometryOverlay(RenderTarget destination) {
        prepareGeometryOverlay(destination);
    }

    private static void prepare(ShaderInstance shader, RenderTarget destination) {
        // A shader that failed to load is skipped on its own, so the other one of the pair is
        // still prepared.
        if (shader == null) {
            return;
        }
        // Arm samplers are bound first, then the scalar uniforms; the config values are doubles
        // narrowed to float.
        prepareArm(shader, HumanoidArm.LEFT, "Left");
        prepareArm(shader, HumanoidArm.RIGHT, "Right");
        set(shader, "InSize", destination.f_83915_, destination.f_83916_);
        set(shader, "ContactHeatStrength",
                (float) NanovisionConfig.thermalHeldItemContactHeat());
        set(shader, "ModelOpacity",
                (float) NanovisionConfig.thermalMarkerModelOpacity());
        set(shader, "ScanlineStrength",
                (float) NanovisionConfig.thermalScanlineStrength());
        set(shader, "ScanlineSpacingPx",
                (float) NanovisionConfig.thermalScanlineSpacingPx());
        set(shader, "ActivationFlash", NanovisionActivationOverlay.thermalFlashIntensity());
    }

    private static void prepareArm(ShaderInstance shader, HumanoidArm arm, String prefix) {
        RenderTarget snapshot = ThermalFirstPersonItemArmSnapshots.target(arm);
        // The snapshot counts only when it is both valid and non-null; for example, a valid arm
        // whose target is null gets ArmEnabled 0 and the fallback target.
        boolean enabled = ThermalFirstPersonItemArmSnapshots.isValid(arm) && snapshot != null;
        RenderTarget fallback = ThermalFirstPersonArmRenderTarget.getOrCreate();

        // Bind the fallback arm target when the snapshot is unusable.
        RenderTarget selected = enabled ? snapshot : fallback;
        // If neither a snapshot nor a fallback exists, nothing is bound and the samplers keep
        // their earlier binding.
        if (selected != null) {
            shader.m_173350_(prefix + "ArmMaskSampler", selected.m_83975_());
            shader.m_173350_(prefix + "ArmDepthSampler", selected.m_83980_());
        }
        // ArmEnabled is written even when no texture was bound, and it is 1 only when the snapshot
        // itself was selected.
        setInt(shader, prefix + "ArmEnabled", enabled ? 1 : 0);
    }

    private static void setInt(ShaderInstance shader, String name, int value) {
        // A null lookup is skipped, so a shader that declares none of these uniform names still
        // works with every setter here.
        Uniform uniform = shader.m_173348_(name);
        if (uniform != null) {
            uniform.m_142617_(value);
        }
    }

    private static void set(ShaderInstance shader, String name, float value) {
        Uniform uniform = shader.m_173348_(name);
        if (uniform != null) uniform.m_5985_(value);
    }

    private static void set(ShaderInstance shader, String name, float x, float y) {
        Uniform uniform = shader.m_173348_(name);
        if (uniform != null) uniform.m_7971_(x, y);
    }
}
