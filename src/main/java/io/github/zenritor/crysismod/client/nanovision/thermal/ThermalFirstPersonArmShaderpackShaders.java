/*
 * Loads a composite shader used only when a shaderpack path is active, and fills its samplers and
 * uniforms before each composite pass. register runs during Forge's shader registration event and
 * stores the loaded instance through the event's callback. Callers check isAvailable, then call
 * prepareComposite with the mask and depth textures before drawing. The uniform setup mirrors
 * ThermalFirstPersonArmShaders, with one extra step: it hands the depth texture to
 * ThermalFirstPersonArmOcclusionDepth. Every value except the arguments is read live from
 * NanovisionConfig, so config edits show on the next frame.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanovision.NanovisionActivationOverlay;
import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.slf4j.Logger;

public final class ThermalFirstPersonArmShaderpackShaders {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Loaded with vertex format f_85817_, which differs from the format used by the warm arm
     * shader.
     */
    private static final ResourceLocation ARM_SHADERPACK_COMPOSITE_SHADER =
            new ResourceLocation("crysismod", "thermal_first_person_arm_shaderpack_composite");
    /**
     * Volatile because it is written by the registration callback and read from rendering code; it
     * stays null until loading succeeds.
     */
    private static volatile ShaderInstance armShaderpackCompositeShader;

    private ThermalFirstPersonArmShaderpackShaders() {
    }

    /**
     * A missing or broken shader resource throws IOException from the ShaderInstance constructor,
     * and that is caught here so shader registration carries on.
     */
    public static void register(RegisterShadersEvent event) {
        try {
            event.registerShader(
                    new ShaderInstance(
                            event.getResourceProvider(),
                            ARM_SHADERPACK_COMPOSITE_SHADER,
                            DefaultVertexFormat.f_85817_),
                    shader -> armShaderpackCompositeShader = shader);
        } catch (IOException exception) {
            // Clearing the field drops any instance from an earlier load, so isAvailable reports
            // false after a failed reload.
            armShaderpackCompositeShader = null;
            LOGGER.error("[CrysisMod][Nanovision] failed to register shaderpack-only arm composite {}",
                    ARM_SHADERPACK_COMPOSITE_SHADER,
                    exception);
        }
    }

    /**
     * Returns null when registration failed or has not run yet.
     */
    public static ShaderInstance armCompositeShader() {
        return armShaderpackCompositeShader;
    }

    public static boolean isAvailable() {
        return armShaderpackCompositeShader != null;
    }

    /**
     * Returns without doing anything when the shader is absent. The field is read once into a
     * local, so a reload mid-call cannot switch shaders between uniform writes.
     */
    public static void prepareComposite(int maskTextureId, int depthTextureId, int width, int height,
                                        float armProjectionScale) {
        ShaderInstance shader = armShaderpackCompositeShader;
        if (shader == null) {
            return;
        }
        // Samplers are bound by name to raw texture ids; the mask and depth ids come from the
        // caller unchanged.
        shader.m_173350_("MaskSampler", maskTextureId);
        shader.m_173350_("ArmDepthSampler", depthTextureId);
        // Gives ThermalFirstPersonArmOcclusionDepth the same depth texture on this shader; the
        // non-shaderpack composite in ThermalFirstPersonArmShaders skips this step.
        ThermalFirstPersonArmOcclusionDepth.prepareComposite(shader, depthTextureId);
        set(shader, "InSize", width, height);
        set(shader, "ActivationFlash", NanovisionActivationOverlay.thermalFlashIntensity());
        // The glow strength set below is forced to 0 when the debug flag is set, whatever
        // the configured value.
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
        // The shader receives only 0 or 2 here: 2 when the preset uses the improved v2 model,
        // otherwise 0.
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
     * Non-finite input becomes the neutral 1.0, and anything else is clamped to [0.45, 3.5]; for
     * example, NaN gives 1.0, 5.0 gives 3.5, 0.2 gives 0.45 and 1.2 passes through.
     */
    private static float sanitizeArmProjectionScale(float value) {
        if (!Float.isFinite(value)) {
            return 1.0F;
        }
        return Math.max(0.45F, Math.min(3.5F, value));
    }

    /**
     * Uniforms are looked up by name, and a null result skips the write, so a shader that declares
     * only some of these uniforms still works.
     */
    private static void set(ShaderInstance shader, String name, float value) {
        Uniform uniform = shader.m_173348_(name);
        if (uniform != null) {
            uniform.m_5985_(value);
        }
    }

    /**
     * InSize reaches this two-float overload with its int width and height widened to float.
     */
    private static void set(ShaderInstance shader, String name, float x, float y) {
        Uniform uniform = shader.m_173348_(name);
        if (uniform != null) {
            uniform.m_7971_(x, y);
        }
    }

    /**
     * Integer variant, used for the quality level and preset mode.
     */
    private static void setInt(ShaderInstance shader, String name, int value) {
        Uniform uniform = shader.m_173348_(name);
        if (uniform != null) {
            uniform.m_142617_(value);
        }
    }
}
