/*
 * Holds the preview post-process shader and feeds it its inputs. register loads the shader during
 * Forge's shader registration and stores it through the event's callback, leaving the field null
 * if loading throws IOException. shader() exposes it. prepare is called with the source target
 * before drawing; it binds that target's colour and depth textures and copies the current
 * nanovision config into named uniforms. Each setter skips uniforms the shader does not declare,
 * so the config values and the shader's uniforms may differ without raising errors.
 */
package io.github.zenritor.crysismod.client.nanovision.preview;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;
import io.github.zenritor.crysismod.client.nanovision.ThermalVisualPreset;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.slf4j.Logger;

public final class NanovisionSettingsPreviewShaders {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation PREVIEW_SHADER =
        new ResourceLocation("crysismod", "nanovision_settings_preview");
    /**
     * Volatile because it is written from the registration callback and read from render code; it
     * is null until loading succeeds or after it fails.
     */
    private static volatile ShaderInstance shader;

    private NanovisionSettingsPreviewShaders() {}

    public static void register(RegisterShadersEvent event) {
        try {
            // Uses the same vertex format the renderer builds its preview quad with.
            event.registerShader(new ShaderInstance(event.getResourceProvider(), PREVIEW_SHADER,
                    DefaultVertexFormat.f_85817_),
                loaded -> shader = loaded);
        } catch (IOException exception) {
            shader = null;
            LOGGER.error("[CrysisMod][Nanovision] failed to register settings preview shader {}", PREVIEW_SHADER,
                exception);
        }
    }

    public static ShaderInstance shader() { return shader; }

    public static void prepare(RenderTarget source) {
        ShaderInstance current = shader;
        // Does nothing when the shader is not loaded or no source is given, so uniforms keep the
        // values from the previous call.
        if (current == null || source == null) return;

        // Both samplers come from the same target: its colour texture and its depth texture.
        current.m_173350_("SourceSampler", source.m_83975_());
        current.m_173350_("DepthSampler", source.m_83980_());
        // Source size in pixels, which lets the shader convert between texture coordinates and
        // pixel distances such as MaxSearchRadiusPx.
        setFloat2(current, "InSize", source.f_83915_, source.f_83916_);
        setInt(current, "MarkerEnabled", NanovisionConfig.thermalMarkerEnabled() ? 1 : 0);
        setFloat(current, "InnerRadiusRatio", (float) NanovisionConfig.thermalMarkerInnerRadiusRatio());
        setFloat(current, "OuterGlowRatio", (float) NanovisionConfig.thermalMarkerOuterGlowRatio());
        setFloat(current, "InnerStrength", (float) NanovisionConfig.thermalMarkerInnerStrength());
        setFloat(current, "ModelOpacity", (float) NanovisionConfig.thermalMarkerModelOpacity());
        // The glow debug switch works by forcing the glow strength to zero rather than through a
        // separate uniform.
        setFloat(current, "OuterGlowStrength",
            NanovisionConfig.thermalMarkerDebugDisableGlow() ? 0.0F :
                (float) NanovisionConfig.thermalMarkerOuterGlowStrength());
        setFloat(current, "HeatPower", (float) NanovisionConfig.thermalMarkerHeatPower());
        setFloat(current, "BandingStrength", (float) NanovisionConfig.thermalMarkerBandingStrength());
        setFloat(current, "WarmGreenWidth", (float) NanovisionConfig.thermalWarmGreenWidth());
        setFloat(current, "WarmRedWidth", (float) NanovisionConfig.thermalWarmRedWidth());
        setFloat(current, "WarmPinkWidth", (float) NanovisionConfig.thermalWarmPinkWidth());
        setFloat(current, "WarmWhiteWidth", (float) NanovisionConfig.thermalWarmWhiteWidth());
        setFloat(current, "MaxSearchRadiusPx", NanovisionConfig.thermalMarkerMaxSearchRadiusPx());
        setInt(current, "ThermalQuality", NanovisionConfig.thermalMarkerQuality().shaderQuality());
        // Booleans are passed as 0 or 1 ints. ThermalPresetMode instead uses 2 for presets on the
        // improved v2 model and 0 otherwise.
        setInt(current, "CinematicPreset",
            NanovisionConfig.thermalVisualPreset() == ThermalVisualPreset.CINEMATIC ? 1 : 0);
        setInt(current, "ThermalPresetMode", NanovisionConfig.thermalVisualPreset().usesImprovedV2Model() ? 2 : 0);
        setFloat(current, "ImprovedV2HotPeakArea",
            (float) NanovisionConfig.thermalImprovedV2HotPeakArea());
        setFloat(current, "ScanlineStrength", (float) NanovisionConfig.thermalScanlineStrength());
        setFloat(current, "ScanlineSpacingPx", (float) NanovisionConfig.thermalScanlineSpacingPx());
        setFloat(current, "ScanlineSharpness", (float) NanovisionConfig.thermalScanlineSharpness());
        setFloat(current, "ScanlineIrregularityPx", (float) NanovisionConfig.thermalScanlineIrregularityPx());
        setFloat(current, "ScanlinePaletteShift", (float) NanovisionConfig.thermalScanlinePaletteShift());
        setFloat(current, "ScanlineBreakup", (float) NanovisionConfig.thermalScanlineBreakup());
        setFloat(current, "ScanlineWhiteHotSuppression",
            (float) NanovisionConfig.thermalScanlineWhiteHotSuppression());
        setInt(current, "DebugRawMarker", NanovisionConfig.thermalMarkerDebugShowRawMarker() ? 1 : 0);
        setInt(current, "DebugMask", NanovisionConfig.thermalMarkerDebugShowDetectedMask() ? 1 : 0);
        setInt(current, "DebugDistance", NanovisionConfig.thermalMarkerDebugShowDistance() ? 1 : 0);
        setInt(current, "DisablePalette", NanovisionConfig.thermalMarkerDebugDisablePalette() ? 1 : 0);
    }

    /**
     * Looks the uniform up by name on every call and sets it only if it is present, so a missing
     * uniform raises no error.
     */
    private static void setFloat(ShaderInstance target, String name, float value) {
        Uniform uniform = target.m_173348_(name);
        if (uniform != null) {
            uniform.m_5985_(value);
        }
    }

    private static void setFloat2(ShaderInstance target, String name, float x, float y) {
        Uniform uniform = target.m_173348_(name);
        if (uniform != null) {
            uniform.m_7971_(x, y);
        }
    }

    private static void setInt(ShaderInstance target, String name, int value) {
        Uniform uniform = target.m_173348_(name);
        if (uniform != null) {
            uniform.m_142617_(value);
        }
    }
}
