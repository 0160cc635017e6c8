/*
 * Loads the two shaders that draw the first-person arm in the thermal view, fills the composite
 * shader's uniforms from live config, and measures the arm's projection scale. register runs in
 * Forge's shader registration event and stores each instance through its callback. The warm shader
 * is what ThermalFirstPersonArmRenderTypes builds its warm types around. The composite pass needs
 * both shaders, and prepareComposite is called before it with the mask and depth texture ids.
 * captureCurrentArmProjectionScale compares the projection currently active on the render thread
 * with the one implied by the field-of-view option. Its result is the scale that prepareComposite
 * clamps and uploads.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanovision.NanovisionActivationOverlay;
import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.slf4j.Logger;

public final class ThermalFirstPersonArmShaders {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation WARM_ARM_SHADER =
            new ResourceLocation("crysismod", "thermal_first_person_arm");
    /**
     * Loaded with vertex format f_85817_, while the warm arm shader uses f_85812_, the same format
     * as the arm render types.
     */
    private static final ResourceLocation ARM_COMPOSITE_SHADER =
            new ResourceLocation("crysismod", "thermal_first_person_arm_composite");
    /**
     * Both fields are volatile because registration callbacks write them and render code reads
     * them; each stays null until its own load succeeds.
     */
    private static volatile ShaderInstance warmArmShader;
    private static volatile ShaderInstance armCompositeShader;

    private ThermalFirstPersonArmShaders() {
    }

    /**
     * The two shaders load in separate try blocks, so a failure in one still lets the other
     * register.
     */
    public static void register(RegisterShadersEvent event) {
        try {
            event.registerShader(
                    new ShaderInstance(
                            event.getResourceProvider(),
                            WARM_ARM_SHADER,
                            DefaultVertexFormat.f_85812_),
                    shader -> warmArmShader = shader);
        } catch (IOException exception) {
            // Resetting to null discards an instance from an earlier reload, so isAvailable turns
            // false.
            warmArmShader = null;
            LOGGER.error("[CrysisMod][Nanovision] failed to register first-person thermal arm shader {}", WARM_ARM_SHADER, exception);
        }

        try {
            event.registerShader(
                    new ShaderInstance(
                            event.getResourceProvider(),
                            ARM_COMPOSITE_SHADER,
                            DefaultVertexFormat.f_85817_),
                    shader -> armCompositeShader = shader);
        } catch (IOException exception) {
            // Same reset as above, for the composite shader.
            armCompositeShader = null;
            LOGGER.error("[CrysisMod][Nanovision] failed to register first-person thermal arm composite shader {}",
                    ARM_COMPOSITE_SHADER,
                    exception);
        }
    }

    public static ShaderInstance warmArmShader() {
        return warmArmShader;
    }

    public static ShaderInstance armCompositeShader() {
        return armCompositeShader;
    }

    /**
     * Both shaders must be present, because the warm render types need warmArmShader and the
     * composite pass needs armCompositeShader.
     */
    public static boolean isAvailable() {
        return warmArmShader != null && armCompositeShader != null;
    }

    /**
     * Does nothing when the composite shader is absent. The field is copied to a local once, so
     * every uniform goes to the same instance even if a reload runs meanwhile.
     */
    public static void prepareComposite(int maskTextureId, int depthTextureId, int width, int height,
                                        float armProjectionScale) {
        ShaderInstance shader = armCompositeShader;
        if (shader == null) {
            return;
        }
        // Binds the two caller-supplied texture ids by sampler name; unlike the shaderpack
        // version, no occlusion-depth setup follows.
        shader.m_173350_("MaskSampler", maskTextureId);
        shader.m_173350_("ArmDepthSampler", depthTextureId);
        set(shader, "InSize", width, height);
        set(shader, "ActivationFlash", NanovisionActivationOverlay.thermalFlashIntensity());
        // The config's quality level is passed as an int uniform; the remaining values are sent as
        // floats.
        setInt(shader, "ThermalQuality", NanovisionConfig.thermalMarkerQuality().shaderQuality());
        set(shader, "ArmProjectionScale", sanitizeArmProjectionScale(armProjectionScale));
        set(shader, "ThermalModelOpacity", (float) NanovisionConfig.thermalMarkerModelOpacity());
        set(shader, "InnerStrength", (float) NanovisionConfig.thermalMarkerInnerStrength());
        set(shader, "InnerRadiusRatio", (float) NanovisionConfig.thermalMarkerInnerRadiusRatio());
        set(shader, "OuterGlowRatio", (float) NanovisionConfig.thermalMarkerOuterGlowRatio());
        set(shader, "OuterGlowStrength", NanovisionConfig.thermalMarkerDebugDisableGlow()
                ? 0.0F
                : (float) NanovisionConfig.thermalMarkerOuterGlowStrength());
        set(shader, "HeatPower", (float) NanovisionConfig.thermalMarkerHeatPower());
        set(shader, "BandingStrength", (float) NanovisionConfig.thermalMarkerBandingStrength());
        set(shader, "WarmGreenWidth", (float) NanovisionConfig.thermalWarmGreenWidth());
        set(shader, "WarmRedWidth", (float) NanovisionConfig.thermalWarmRedWidth());
        set(shader, "WarmPinkWidth", (float) NanovisionConfig.thermalWarmPinkWidth());
        set(shader, "WarmWhiteWidth", (float) NanovisionConfig.thermalWarmWhiteWidth());
        set(shader, "ScanlineStrength", (float) NanovisionConfig.thermalScanlineStrength());
        set(shader, "ScanlineSpacingPx", (float) NanovisionConfig.thermalScanlineSpacingPx());
        set(shader, "ScanlineSharpness", (float) NanovisionConfig.thermalScanlineSharpness());
        set(shader, "ScanlineIrregularityPx", (float) NanovisionConfig.thermalScanlineIrregularityPx());
        set(shader, "ScanlinePaletteShift", (float) NanovisionConfig.thermalScanlinePaletteShift());
        set(shader, "ScanlineBreakup", (float) NanovisionConfig.thermalScanlineBreakup());
        set(shader, "ScanlineWhiteHotSuppression", (float) NanovisionConfig.thermalScanlineWhiteHotSuppression());
        // Only 0 or 2 is sent: 2 when the preset uses the improved v2 model, else 0.
        setInt(shader, "ThermalPresetMode", NanovisionConfig.thermalVisualPreset().usesImprovedV2Model() ? 2 : 0);
        set(shader, "GeometryDepthStrength", (float) NanovisionConfig.thermalGeometryDepthStrength());
        set(shader, "ImprovedSilhouetteWidth", (float) NanovisionConfig.thermalImprovedSilhouetteWidth());
        set(shader, "ImprovedRimCurve", (float) NanovisionConfig.thermalImprovedRimCurve());
        set(shader, "ImprovedCoreHeat", (float) NanovisionConfig.thermalImprovedCoreHeat());
        set(shader, "ImprovedFacingStrength", (float) NanovisionConfig.thermalImprovedFacingStrength());
        set(shader, "ImprovedSmoothNormalStrength", (float) NanovisionConfig.thermalImprovedSmoothNormalStrength());
        set(shader, "ImprovedReliefScale", (float) NanovisionConfig.thermalImprovedReliefScale());
        set(shader, "ImprovedReliefThreshold", (float) NanovisionConfig.thermalImprovedReliefThreshold());
        set(shader, "ImprovedProtrusionCooling", (float) NanovisionConfig.thermalImprovedProtrusionCooling());
        set(shader, "ImprovedRecessCooling", (float) NanovisionConfig.thermalImprovedRecessCooling());
        set(shader, "ImprovedReliefSmoothing", (float) NanovisionConfig.thermalImprovedReliefSmoothing());
        set(shader, "ImprovedV2HotPeakArea", (float) NanovisionConfig.thermalImprovedV2HotPeakArea());
    }

    /**
     * The option value in baseFov is treated as a vertical angle in degrees and turned into
     * 1/tan(angle/2). For 70 that is about 1.428, so if the active matrix has m11 of 2.0, the
     * result is 2.0/1.428, about 1.40, clamped to [0.45, 3.5].
     */
    public static float captureCurrentArmProjectionScale() {
        Minecraft minecraft = Minecraft.m_91087_();
        double baseFov = minecraft.f_91066_.m_231837_().m_231551_();
        double baseProjectionScale = 1.0D / Math.tan(Math.toRadians(baseFov) * 0.5D);
        // Returns the neutral 1.0 when not on the render thread or when the base scale is almost
        // zero. The second check stops the division below from blowing up, for example near a 180
        // degree angle.
        if (!RenderSystem.isOnRenderThread() || baseProjectionScale <= 0.0001D) {
            return 1.0F;
        }
        // The absolute value is used so a flipped matrix sign still gives a positive scale.
        float activeProjectionScale = Math.abs(RenderSystem.getProjectionMatrix().m11());
        // NaN, infinite or implausible values outside [0.05, 100] fall back to 1.0 rather than
        // distorting the arm.
        if (!Float.isFinite(activeProjectionScale) || activeProjectionScale < 0.05F || activeProjectionScale > 100.0F) {
            return 1.0F;
        }
        return (float) Math.max(
                0.45D,
                Math.min(3.5D, activeProjectionScale / baseProjectionScale));
    }

    /**
     * Applies the same clamp again because callers may pass any float, including one not produced
     * by captureCurrentArmProjectionScale. Non-finite values become 1.0.
     */
    private static float sanitizeArmProjectionScale(float value) {
        if (!Float.isFinite(value)) {
            return 1.0F;
        }
        return Math.max(0.45F, Math.min(3.5F, value));
    }

    /**
     * A null uniform means the shader does not declare that name, and the write is skipped.
     */
    private static void set(ShaderInstance shader, String name, float value) {
        Uniform uniform = shader.m_173348_(name);
        if (uniform != null) {
            uniform.m_5985_(value);
        }
    }

    /**
     * Used for InSize, with width and height widened from int.
     */
    private static void set(ShaderInstance shader, String name, float x, float y) {
        Uniform uniform = shader.m_173348_(name);
        if (uniform != null) {
            uniform.m_7971_(x, y);
        }
    }

    /**
     * Integer uniform setter for quality and preset mode.
     */
    private static void setInt(ShaderInstance shader, String name, int value) {
        Uniform uniform = shader.m_173348_(name);
        if (uniform != null) {
            uniform.m_142617_(value);
        }
    }
}
