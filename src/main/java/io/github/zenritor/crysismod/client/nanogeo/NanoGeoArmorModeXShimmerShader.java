/*
 * Loads one custom overlay shader when shaders are registered, keeps the most recent per-frame
 * overlay snapshot, and copies that snapshot plus many client config values into the shader's
 * uniforms. register stores the loaded ShaderInstance through the registration callback. prepare
 * records an immutable PreparedState from the current overlay state. resolveShader then reads that
 * snapshot and the config, writes every uniform, and returns the custom shader, or a GameRenderer
 * shader when none is loaded. All shared state sits in volatile static fields. When debug flags
 * are on, prepare also logs a one-line summary of the inputs, but only when that summary changes.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.nanosuit.client.render.NanosuitArmorModeOverlayState;

import java.io.IOException;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.slf4j.Logger;

public final class NanoGeoArmorModeXShimmerShader {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Names the shader program that register asks the resource provider to load; the same value
     * appears in the load, success and failure log lines.
     */
    private static final ResourceLocation SHADER_LOCATION = new ResourceLocation(
            "crysismod",
            "rendertype_nanogeo_armor_mode_overlay"
    );

    /**
     * Set only by the registration callback and cleared when loading throws. While it is null,
     * shouldUseShader returns false and resolveShader hands back the GameRenderer fallback. It is
     * volatile so a write made by one thread is visible to a reader on another.
     */
    private static volatile ShaderInstance shaderInstance;
    /**
     * Holds DEFAULT until the first prepare call, so a resolveShader call before any prepare gets
     * time 0, progress 0 and the config alpha that was read at class load.
     */
    private static volatile PreparedState preparedState = PreparedState.DEFAULT;
    /**
     * Holds the last signature that maybeDebugLog printed. It is reset to empty whenever all debug
     * flags are off, so turning debugging back on logs the current state once more, even if
     * nothing else changed.
     */
    private static volatile String lastDebugSignature = "";
    /**
     * Keeps repeated load failures to a single warning. The success callback clears it, so a
     * failure after a later successful load warns again.
     */
    private static volatile boolean warnedShaderLoadFailure;

    private NanoGeoArmorModeXShimmerShader() {
    }

    public static void register(RegisterShadersEvent event) {
        // The ShaderInstance constructor reads the program definition through the resource
        // provider and can throw IOException. In that case nothing is registered and the callback
        // never runs.
        try {
            event.registerShader(
                    new ShaderInstance(
                            event.getResourceProvider(),
                            SHADER_LOCATION,
                            DefaultVertexFormat.f_85812_
                    ),
                    shader -> {
                        // The callback receives the instance only once registration succeeds, so
                        // shaderInstance never points at a program that was built but not
                        // registered.
                        shaderInstance = shader;
                        warnedShaderLoadFailure = false;
                        if (NanoGeoClientConfig.debugArmorModePlasmaField()) {
                            LOGGER.info("[CrysisMod][ArmorModePlasma] shader loaded {}", SHADER_LOCATION);
                        }
                    }
            );
        } catch (IOException exception) {
            // Clearing the field drops any instance kept from an earlier load, so rendering
            // switches to the fallback instead of reusing the old program.
            shaderInstance = null;
            if (!warnedShaderLoadFailure) {
                warnedShaderLoadFailure = true;
                LOGGER.warn(
                        "[CrysisMod][ArmorModeXShimmer] failed to register shader {}, clean overlay fallback will be used",
                        SHADER_LOCATION,
                        exception
                );
            }
        }
    }

    public static void prepare(
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState,
            boolean firstPerson
    ) {
        // The whole record is replaced in one volatile write. A reader that copies preparedState
        // once, as resolveShader and maybeDebugLog do, therefore sees alpha, time and progress
        // from the same call.
        preparedState = PreparedState.from(overlayState, firstPerson);
        // Logging runs after the new snapshot is stored, so the signature describes this frame's
        // state.
        maybeDebugLog();
    }

    /**
     * Returns true exactly when a shader instance has been loaded. The pulse debug flags do not
     * change the result.
     */
    public static boolean shouldUseShader() {
        if (shaderInstance == null) {
            return false;
        }
        if (NanoGeoClientConfig.armorModePulseDebugForceVisible()
                || NanoGeoClientConfig.armorModePulseDebugOutputOnlyPulse()) {
            return true;
        }
        return true;
    }

    public static ShaderInstance resolveShader() {
        // The field is copied once so that a concurrent reload or failure cannot swap or null the
        // instance between the check and the uniform writes.
        ShaderInstance shader = shaderInstance;
        if (!shouldUseShader() || shader == null) {
            // Fallback path. No uniforms are written, so the config and the snapshot do not affect
            // this shader.
            return GameRenderer.m_172679_();
        }
        NanoGeoClientConfig.ArmorModeOverlayPatternMode patternMode =
                NanoGeoClientConfig.armorModeOverlayPatternMode();
        boolean pulseDebugForceVisible = NanoGeoClientConfig.armorModePulseDebugForceVisible();
        boolean pulseDebugOutputOnlyPulse = NanoGeoClientConfig.armorModePulseDebugOutputOnlyPulse();
        NanoGeoArmorModePulseCenterSet pulseCenterSet = NanoGeoArmorModePulseCenters.INSTANCE.centers();
        // Prefers the texture width recorded with the pulse centers and uses the configured hex
        // texture size only when that width is 0 or less. For example, a center set of width 64
        // gives 64.0; a width of 0 gives the config value.
        float textureSizePx = pulseCenterSet.textureWidth() > 0
                ? pulseCenterSet.textureWidth()
                : NanoGeoClientConfig.armorModeHexTextureSizePx();

        // Reads the snapshot once so that every uniform below comes from the same prepare call.
        PreparedState state = preparedState;
        // Forced visibility pins the alpha at 1.0 regardless of the snapshot. Otherwise the
        // snapshot's alpha is passed through unchanged.
        float overlayAlpha = pulseDebugForceVisible
                ? 1.0F
                : state.overlayAlpha();
        // The shader receives an integer code instead of the enum, e.g. CHAOTIC_PATCH_FLOW is sent
        // as 6.
        setInt(shader, "PatternMode", shaderPatternMode(patternMode));
        setFloat(shader, "TimeSeconds", state.timeSeconds());
        setFloat(shader, "OverlayAlpha", overlayAlpha);
        setFloat(shader, "OverlayBrightness", NanoGeoClientConfig.armorModeOverlayBrightness());
        setFloat(shader, "TextureSizePx", textureSizePx);

        setInt(shader, "TransitionEnabled", NanoGeoClientConfig.armorModeTransitionEnabled() ? 1 : 0);
        // With forced visibility the transition is treated as complete (1.0), so the effect is not
        // hidden partway through the transition.
        setFloat(
                shader,
                "TransitionProgress",
                pulseDebugForceVisible ? 1.0F : state.transitionProgress()
        );
        setFloat(
                shader,
                "TransitionPixelBlockSizePx",
                NanoGeoClientConfig.armorModeTransitionPixelBlockSizePx()
        );
        setFloat(
                shader,
                "TransitionStaggerAmount",
                NanoGeoClientConfig.armorModeTransitionStaggerAmount()
        );
        setFloat(
                shader,
                "TransitionFadeWindow",
                NanoGeoClientConfig.armorModeTransitionFadeWindow()
        );
        setFloat(
                shader,
                "TransitionSeed",
                NanoGeoClientConfig.armorModeTransitionSeed()
        );
        setInt(
                shader,
                "TransitionAffectsPulses",
                NanoGeoClientConfig.armorModeTransitionAffectsPulses() ? 1 : 0
        );

        // Alpha settings are kept on a 0–255 scale and divided by 255 for the shader, e.g. 204
        // becomes 0.8.
        setFloat(
                shader,
                "PlasmaBlobInnerAlpha",
                NanoGeoClientConfig.armorModePlasmaBlobInnerAlpha() / 255.0F
        );
        setInt(
                shader,
                "PlasmaBlobCount",
                NanoGeoClientConfig.armorModePlasmaBlobCount()
        );
        setFloat(
                shader,
                "PlasmaBlobMinSizePx",
                NanoGeoClientConfig.armorModePlasmaBlobMinSizePx()
        );
        setFloat(
                shader,
                "PlasmaBlobMaxSizePx",
                NanoGeoClientConfig.armorModePlasmaBlobMaxSizePx()
        );
        setFloat(
                shader,
                "PlasmaBlobEdgeSoftnessPx",
                NanoGeoClientConfig.armorModePlasmaBlobEdgeSoftnessPx()
        );
        setFloat(
                shader,
                "PlasmaBlobRimAlpha",
                NanoGeoClientConfig.armorModePlasmaBlobRimAlpha() / 255.0F
        );
        setFloat(
                shader,
                "PlasmaBlobRimWidthPx",
                NanoGeoClientConfig.armorModePlasmaBlobRimWidthPx()
        );
        setFloat(
                shader,
                "PlasmaBlobRimBrightness",
                NanoGeoClientConfig.armorModePlasmaBlobRimBrightness()
        );
        setFloat(
                shader,
                "PlasmaBlobDriftSpeedPxPerSecond",
                NanoGeoClientConfig.armorModePlasmaBlobDriftSpeedPxPerSecond()
        );
        setFloat(
                shader,
                "PlasmaBlobDriftRangeScale",
                NanoGeoClientConfig.armorModePlasmaBlobDriftRangeScale()
        );
        setFloat(
                shader,
                "PlasmaBlobShapeDistortion",
                NanoGeoClientConfig.armorModePlasmaBlobShapeDistortion()
        );

        setFloat(
                shader,
                "PatchTextureAlpha",
                NanoGeoClientConfig.armorModePatchTextureAlpha() / 255.0F
        );
        setFloat(
                shader,
                "PatchSpotAlpha",
                NanoGeoClientConfig.armorModePatchSpotAlpha() / 255.0F
        );
        setFloat(
                shader,
                "PatchMinSizePx",
                NanoGeoClientConfig.armorModePatchMinSizePx()
        );
        setFloat(
                shader,
                "PatchMaxSizePx",
                NanoGeoClientConfig.armorModePatchMaxSizePx()
        );
        setFloat(
                shader,
                "PatchFrequency",
                NanoGeoClientConfig.armorModePatchFrequency()
        );
        setFloat(
                shader,
                "PatchDensity",
                NanoGeoClientConfig.armorModePatchDensity()
        );
        // Both fixed archetype variants map to the same code, so the shader cannot tell them
        // apart.
        setInt(
                shader,
                "PatchFlowVariant",
                shaderPatchFlowVariant(NanoGeoClientConfig.armorModePatchFlowVariant())
        );

        // Forced visibility caps the center count at 8, or at SHADER_MAX_CENTERS if that is
        // smaller. Otherwise the configured maximum goes to shaderCenterCount without further
        // clamping here.
        int pulseMaxCenters = pulseDebugForceVisible
                ? Math.min(8, NanoGeoArmorModePulseCenters.SHADER_MAX_CENTERS)
                : NanoGeoClientConfig.armorModePulseMaxCenters();
        // The pulse flags are ints, 1 or 0, so the shader can test them as integers.
        setInt(
                shader,
                "PulseEnabled",
                (pulseDebugForceVisible || NanoGeoClientConfig.armorModePulseEnabled()) ? 1 : 0
        );
        // Sends 1 for forced visibility or for the electric ring visual mode, and 0 for any other
        // mode.
        setInt(
                shader,
                "PulseVisualMode",
                (pulseDebugForceVisible
                        || NanoGeoClientConfig.armorModePulseVisualMode()
                == NanoGeoClientConfig.ArmorModePulseVisualMode.CRYSIS_ELECTRIC_RING) ? 1 : 0
        );
        // The count is limited by pulseMaxCenters, while the coordinate arrays below are always
        // built for SHADER_MAX_CENTERS slots. The count therefore decides how many of those slots
        // the shader uses.
        setInt(
                shader,
                "PulseCenterCount",
                NanoGeoArmorModePulseCenters.INSTANCE.shaderCenterCount(pulseMaxCenters)
        );
        // Coordinates are written as whole arrays through setFloatArray, which also tries the
        // element-zero name.
        setFloatArray(
                shader,
                "PulseCenterX",
                NanoGeoArmorModePulseCenters.INSTANCE.shaderCenterXUniformValues(NanoGeoArmorModePulseCenters.SHADER_MAX_CENTERS)
        );
        setFloatArray(
                shader,
                "PulseCenterY",
                NanoGeoArmorModePulseCenters.INSTANCE.shaderCenterYUniformValues(NanoGeoArmorModePulseCenters.SHADER_MAX_CENTERS)
        );
        // Under forced visibility each pulse timing, size, alpha and brightness setting is
        // replaced by a fixed constant. The result is a 1-second interval with 2-second rings
        // growing from 2 to 80 pixels at brightness 4.0, whatever the config says.
        setFloat(
                shader,
                "PulseIntervalSeconds",
                pulseDebugForceVisible
                        ? 1.0F
                        : NanoGeoClientConfig.armorModePulseIntervalSeconds()
        );
        setFloat(
                shader,
                "PulseDurationSeconds",
                pulseDebugForceVisible
                        ? 2.0F
                        : NanoGeoClientConfig.armorModePulseDurationSeconds()
        );
        setFloat(
                shader,
                "PulseStartRadiusPx",
                pulseDebugForceVisible
                        ? 2.0F
                        : NanoGeoClientConfig.armorModePulseStartRadiusPx()
        );
        setFloat(
                shader,
                "PulseEndRadiusPx",
                pulseDebugForceVisible
                        ? 80.0F
                        : NanoGeoClientConfig.armorModePulseEndRadiusPx()
        );
        setFloat(
                shader,
                "PulseCoreWidthPx",
                pulseDebugForceVisible
                        ? 1.0F
                        : NanoGeoClientConfig.armorModePulseCoreWidthPx()
        );
        setFloat(
                shader,
                "PulseGlowRadiusPx",
                pulseDebugForceVisible
                        ? 1.0F
                        : NanoGeoClientConfig.armorModePulseGlowRadiusPx()
        );
        setFloat(
                shader,
                "PulseCoreSoftnessPx",
                pulseDebugForceVisible
                        ? 0.25F
                        : NanoGeoClientConfig.armorModePulseCoreSoftnessPx()
        );
        setFloat(
                shader,
                "PulseGlowSoftnessPx",
                pulseDebugForceVisible
                        ? 0.5F
                        : NanoGeoClientConfig.armorModePulseGlowSoftnessPx()
        );
        // Outside forced visibility, core and glow alphas follow the same 0–255 to 0–1 scaling as
        // the other alphas.
        setFloat(
                shader,
                "PulseCoreAlpha",
                pulseDebugForceVisible
                        ? 1.0F
                        : NanoGeoClientConfig.armorModePulseCoreAlpha() / 255.0F
        );
        setFloat(
                shader,
                "PulseGlowAlpha",
                pulseDebugForceVisible
                        ? 1.0F
                        : NanoGeoClientConfig.armorModePulseGlowAlpha() / 255.0F
        );
        setFloat(
                shader,
                "PulseBrightness",
                pulseDebugForceVisible
                        ? 4.0F
                        : NanoGeoClientConfig.armorModePulseBrightness()
        );
        setFloat(
                shader,
                "PulseFadePower",
                pulseDebugForceVisible
                        ? 1.5F
                        : NanoGeoClientConfig.armorModePulseFadePower()
        );
        // The ring distortion and variation settings, and merging, are never overridden by forced
        // visibility; they always follow the config.
        setFloat(
                shader,
                "PulseRingDistortionPx",
                NanoGeoClientConfig.armorModePulseRingDistortionPx()
        );
        setFloat(
                shader,
                "PulseRingDistortionFrequency",
                NanoGeoClientConfig.armorModePulseRingDistortionFrequency()
        );
        setFloat(
                shader,
                "PulseRingEnergyVariation",
                NanoGeoClientConfig.armorModePulseRingEnergyVariation()
        );
        setFloat(
                shader,
                "PulseWidthVariation",
                NanoGeoClientConfig.armorModePulseWidthVariation()
        );
        setFloat(
                shader,
                "PulseBrightnessVariation",
                NanoGeoClientConfig.armorModePulseBrightnessVariation()
        );
        setFloat(
                shader,
                "PulseEdgeRoughness",
                NanoGeoClientConfig.armorModePulseEdgeRoughness()
        );
        setFloat(
                shader,
                "PulsePatternRotationRandomness",
                NanoGeoClientConfig.armorModePulsePatternRotationRandomness()
        );
        setInt(
                shader,
                "PulseRingMergingEnabled",
                NanoGeoClientConfig.armorModePulseMergingEnabled() ? 1 : 0
        );
        // The debug flags themselves are also sent, so the shader can branch on the same flags
        // that changed the values above.
        setInt(
                shader,
                "PulseDebugForceVisible",
                pulseDebugForceVisible ? 1 : 0
        );
        setInt(
                shader,
                "PulseDebugOutputOnlyPulse",
                pulseDebugOutputOnlyPulse ? 1 : 0
        );
        // Returns the instance copied at the start, now fully configured, even if the field was
        // changed during the writes.
        return shader;
    }

    /**
     * Runs on every prepare call but does work only when at least one of three debug flags is set.
     * It prints only when the summary differs from the last one printed.
     */
    private static void maybeDebugLog() {
        if (!NanoGeoClientConfig.debugArmorModePlasmaField()
                && !NanoGeoClientConfig.armorModePulseDebugForceVisible()
                && !NanoGeoClientConfig.armorModePulseDebugOutputOnlyPulse()) {
            // Clearing the signature here makes the first call after a debug flag is turned on
            // always log.
            lastDebugSignature = "";
            return;
        }

        // Uses the snapshot that prepare has just stored, matching what resolveShader will send
        // next.
        PreparedState state = preparedState;
        NanoGeoClientConfig.ArmorModeOverlayPatternMode patternMode =
                NanoGeoClientConfig.armorModeOverlayPatternMode();
        boolean pulseDebugForceVisible = NanoGeoClientConfig.armorModePulseDebugForceVisible();
        boolean pulseDebugOutputOnlyPulse =
                NanoGeoClientConfig.armorModePulseDebugOutputOnlyPulse();
        NanoGeoArmorModePulseCenterSet pulseCenterSet = NanoGeoArmorModePulseCenters.INSTANCE.centers();
        float textureSizePx = pulseCenterSet.textureWidth() > 0
                ? pulseCenterSet.textureWidth()
                : NanoGeoClientConfig.armorModeHexTextureSizePx();
        // Uses the configured maximum even under forced visibility, so pulseCentersUsed can differ
        // from the count that resolveShader sends when forced visibility is on.
        int pulseMaxCenters = NanoGeoClientConfig.armorModePulseMaxCenters();
        int pulseCenterCountUsed =
                NanoGeoArmorModePulseCenters.INSTANCE.shaderCenterCount(pulseMaxCenters);
        ShaderInstance shader = shaderInstance;
        // Builds one string from the snapshot, the config, the loaded centers, whether both
        // coordinate uniforms resolve on the shader, and the sanity tags. Any change in these
        // makes it differ from lastDebugSignature.
        String signature = "shaderActive=" + shouldUseShader()
                + " patternMode=" + patternMode
                + " configuredPatternMode=" + NanoGeoClientConfig.armorModeOverlayPatternMode()
                + " texture=" + state.texture()
                + " overlayAlpha=" + state.overlayAlpha()
                + " overlayBrightness=" + NanoGeoClientConfig.armorModeOverlayBrightness()
                + " transitionEnabled=" + NanoGeoClientConfig.armorModeTransitionEnabled()
                + " transitionProgress=" + state.transitionProgress()
                + " transitionDurationSeconds=" + NanoGeoClientConfig.armorModeTransitionDurationSeconds()
                + " transitionPixelBlockSizePx=" + NanoGeoClientConfig.armorModeTransitionPixelBlockSizePx()
                + " transitionStaggerAmount=" + NanoGeoClientConfig.armorModeTransitionStaggerAmount()
                + " transitionFadeWindow=" + NanoGeoClientConfig.armorModeTransitionFadeWindow()
                + " transitionSeed=" + NanoGeoClientConfig.armorModeTransitionSeed()
                + " transitionAffectsPulses=" + NanoGeoClientConfig.armorModeTransitionAffectsPulses()
                + " textureSizePx=" + textureSizePx
                + " plasmaBlobInnerAlpha=" + NanoGeoClientConfig.armorModePlasmaBlobInnerAlpha()
                + " plasmaBlobCount=" + NanoGeoClientConfig.armorModePlasmaBlobCount()
                + " plasmaBlobMinSizePx=" + NanoGeoClientConfig.armorModePlasmaBlobMinSizePx()
                + " plasmaBlobMaxSizePx=" + NanoGeoClientConfig.armorModePlasmaBlobMaxSizePx()
                + " plasmaBlobEdgeSoftnessPx=" + NanoGeoClientConfig.armorModePlasmaBlobEdgeSoftnessPx()
                + " plasmaBlobRimAlpha=" + NanoGeoClientConfig.armorModePlasmaBlobRimAlpha()
                + " plasmaBlobRimWidthPx=" + NanoGeoClientConfig.armorModePlasmaBlobRimWidthPx()
                + " plasmaBlobRimBrightness=" + NanoGeoClientConfig.armorModePlasmaBlobRimBrightness()
                + " plasmaBlobDriftSpeed=" + NanoGeoClientConfig.armorModePlasmaBlobDriftSpeedPxPerSecond()
                + " plasmaBlobDriftRangeScale=" + NanoGeoClientConfig.armorModePlasmaBlobDriftRangeScale()
                + " plasmaBlobShapeDistortion=" + NanoGeoClientConfig.armorModePlasmaBlobShapeDistortion()
                + " patchTextureAlpha=" + NanoGeoClientConfig.armorModePatchTextureAlpha()
                + " patchSpotAlpha=" + NanoGeoClientConfig.armorModePatchSpotAlpha()
                + " patchMinSizePx=" + NanoGeoClientConfig.armorModePatchMinSizePx()
                + " patchMaxSizePx=" + NanoGeoClientConfig.armorModePatchMaxSizePx()
                + " patchFrequency=" + NanoGeoClientConfig.armorModePatchFrequency()
                + " patchDensity=" + NanoGeoClientConfig.armorModePatchDensity()
                + " patchFlowVariant=" + NanoGeoClientConfig.armorModePatchFlowVariant()
                + " pulseEnabled=" + NanoGeoClientConfig.armorModePulseEnabled()
                + " pulseCenterSource=" + NanoGeoClientConfig.armorModePulseCenterSource()
                + " pulseVisualMode=" + NanoGeoClientConfig.armorModePulseVisualMode()
                + " pulseCentersLoaded=" + NanoGeoArmorModePulseCenters.INSTANCE.centerCount()
                + " pulseCentersUsed=" + pulseCenterCountUsed
                + " pulseCenterState={"
                + NanoGeoArmorModePulseCenters.INSTANCE.dumpPulseCenterState(pulseMaxCenters)
                + "}"
                + " pulseFirstCenters=" + firstPulseCentersForDebug(pulseCenterSet, 3)
                + " pulseUniformX=" + (shader != null && shader.m_173348_("PulseCenterX") != null)
                + " pulseUniformY=" + (shader != null && shader.m_173348_("PulseCenterY") != null)
                + " pulseDebugForceVisible=" + pulseDebugForceVisible
                + " pulseDebugOutputOnlyPulse=" + pulseDebugOutputOnlyPulse
                + " pulseMaxCenters=" + pulseMaxCenters
                + " pulseInterval=" + NanoGeoClientConfig.armorModePulseIntervalSeconds()
                + " pulseDuration=" + NanoGeoClientConfig.armorModePulseDurationSeconds()
                + " pulseStartRadiusPx=" + NanoGeoClientConfig.armorModePulseStartRadiusPx()
                + " pulseEndRadiusPx=" + NanoGeoClientConfig.armorModePulseEndRadiusPx()
                + " pulseCoreWidthPx=" + NanoGeoClientConfig.armorModePulseCoreWidthPx()
                + " pulseGlowRadiusPx=" + NanoGeoClientConfig.armorModePulseGlowRadiusPx()
                + " pulseCoreAlpha=" + NanoGeoClientConfig.armorModePulseCoreAlpha()
                + " pulseGlowAlpha=" + NanoGeoClientConfig.armorModePulseGlowAlpha()
                + " pulseBrightness=" + NanoGeoClientConfig.armorModePulseBrightness()
                + " pulseFadePower=" + NanoGeoClientConfig.armorModePulseFadePower()
                + " pulseWidthVariation=" + NanoGeoClientConfig.armorModePulseWidthVariation()
                + " pulseBrightnessVariation="
                + NanoGeoClientConfig.armorModePulseBrightnessVariation()
                + " pulseEdgeRoughness=" + NanoGeoClientConfig.armorModePulseEdgeRoughness()
                + " pulsePatternRotationRandomness="
                + NanoGeoClientConfig.armorModePulsePatternRotationRandomness()
                + " pulseRingMergingEnabled=" + NanoGeoClientConfig.armorModePulseMergingEnabled()
                + " pulseWarnings="
                + pulseSanityWarnings(textureSizePx, pulseCenterSet, pulseCenterCountUsed)
                + " firstPerson=" + state.firstPerson();
        // Comparing whole strings means a per-frame caller logs only when something changes, e.g.
        // a new alpha or a config edit, not on every frame.
        if (!signature.equals(lastDebugSignature)) {
            lastDebugSignature = signature;
            LOGGER.info("[CrysisMod][ArmorModePlasma] {}", signature);
        }
    }

    /**
     * Looks the uniform up by name and skips the write when the lookup yields null. A program that
     * lacks a uniform therefore just ignores that setting instead of failing.
     */
    private static void setFloat(ShaderInstance shader, String uniformName, float value) {
        Uniform uniform = shader.m_173348_(uniformName);
        if (uniform != null) {
            uniform.m_5985_(value);
        }
    }

    /**
     * Integer counterpart of setFloat, with the same skip when the uniform cannot be found.
     */
    private static void setInt(ShaderInstance shader, String uniformName, int value) {
        Uniform uniform = shader.m_173348_(uniformName);
        if (uniform != null) {
            uniform.m_142617_(value);
        }
    }

    private static void setFloatArray(
            ShaderInstance shader,
            String uniformName,
            float[] value
    ) {
        Uniform uniform = shader.m_173348_(uniformName);
        // Array uniforms may be registered under their first element's name.
        if (uniform == null) {
            uniform = shader.m_173348_(uniformName + "[0]");
        }
        if (uniform != null) {
            // The array goes to the uniform in one call; how many of its values are used is left
            // to the uniform.
            uniform.m_5941_(value);
        }
    }

    /**
     * The switch covers both enum constants and has no default, so a new pattern mode will not
     * compile until it is given a code here.
     */
    private static int shaderPatternMode(
            NanoGeoClientConfig.ArmorModeOverlayPatternMode patternMode
    ) {
        return switch (patternMode) {
            case NANO_PLASMA_FIELD -> 5;
            case CHAOTIC_PATCH_FLOW -> 6;
        };
    }

    private static int shaderPatchFlowVariant(
            NanoGeoClientConfig.ArmorModePatchFlowVariant variant
    ) {
        return switch (variant) {
            case DYNAMIC_RESEED -> 0;
            // Two variants share code 1, so switching between them changes nothing in the
            // uniforms.
            case FIXED_ARCHETYPE_LOOP, SOFT_CLOUD_ARCHETYPES -> 1;
        };
    }

    /**
     * Formats at most limit centers as "[(x,y), ...]" for the debug line, starting from the first.
     */
    private static String firstPulseCentersForDebug(
            NanoGeoArmorModePulseCenterSet centerSet,
            int limit
    ) {
        // Clamps the limit to the range 0 to the number of centers. With limit 3 and two centers,
        // both are printed; with a negative limit, the result is "[]".
        int count = Math.min(Math.max(limit, 0), centerSet.centerCount());
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            // Assumes centers() holds at least centerCount() entries, because the index is bounded
            // only by that count.
            NanoGeoArmorModePulseCenterSet.Center center = centerSet.centers().get(i);
            builder.append('(').append(center.x()).append(',').append(center.y()).append(')');
        }
        return builder.append(']').toString();
    }

    /**
     * Returns a bracketed list of short tags for conditions that would make pulses invisible or
     * suspect, e.g. "[centers-zero, used-centers-zero]". Forced visibility suppresses the alpha,
     * brightness, radius and pulse-disabled tags, because resolveShader overrides those values.
     */
    private static String pulseSanityWarnings(
            float textureSizePx,
            NanoGeoArmorModePulseCenterSet centerSet,
            int usedCenterCount
    ) {
        StringBuilder warnings = new StringBuilder("[");
        appendWarning(
                warnings,
                !NanoGeoClientConfig.armorModePulseEnabled()
                        && !NanoGeoClientConfig.armorModePulseDebugForceVisible(),
                "pulse-disabled"
        );
        // The first check tests the centers that were loaded. The second tests the count left
        // after the maxCenters limit, so a limit of 0 raises only used-centers-zero.
        appendWarning(warnings, centerSet.centerCount() <= 0, "centers-zero");
        appendWarning(warnings, usedCenterCount <= 0, "used-centers-zero");
        // Checks the configured alpha on its 0–255 scale, not the snapshot's alpha that
        // resolveShader sends.
        appendWarning(
                warnings,
                NanoGeoClientConfig.armorModeOverlayAlpha() <= 0
                        && !NanoGeoClientConfig.armorModePulseDebugForceVisible(),
                "overlay-alpha-zero"
        );
        appendWarning(
                warnings,
                NanoGeoClientConfig.armorModePulseCoreAlpha() <= 0
                        && NanoGeoClientConfig.armorModePulseGlowAlpha() <= 0
                        && !NanoGeoClientConfig.armorModePulseDebugForceVisible(),
                "pulse-alpha-zero"
        );
        appendWarning(
                warnings,
                NanoGeoClientConfig.armorModePulseBrightness() <= 0.0001F
                        && !NanoGeoClientConfig.armorModePulseDebugForceVisible(),
                "pulse-brightness-zero"
        );
        appendWarning(
                warnings,
                NanoGeoClientConfig.armorModePulseStartRadiusPx()
                        >= NanoGeoClientConfig.armorModePulseEndRadiusPx()
                        && !NanoGeoClientConfig.armorModePulseDebugForceVisible(),
                "start-radius-not-less-than-end-radius"
        );
        // Compares against the center set only when that set records a positive width. The tag
        // includes both values so the log shows the mismatch.
        appendWarning(
                warnings,
                centerSet.textureWidth() > 0
                        && Math.abs(textureSizePx - centerSet.textureWidth()) > 0.01F,
                "texture-space-mismatch-json=" + centerSet.textureWidth()
                        + "-runtime=" + textureSizePx
        );
        // The render-in-person flags are reported but not used by this class when choosing or
        // configuring the shader.
        appendWarning(
                warnings,
                !NanoGeoClientConfig.armorModeOverlayRenderInThirdPerson(),
                "third-person-overlay-disabled"
        );
        appendWarning(
                warnings,
                !NanoGeoClientConfig.armorModeOverlayRenderInFirstPerson(),
                "first-person-overlay-disabled"
        );
        return warnings.append(']').toString();
    }

    /**
     * Appends the tag only when condition holds, which keeps each check in pulseSanityWarnings a
     * single call.
     */
    private static void appendWarning(
            StringBuilder builder,
            boolean condition,
            String warning
    ) {
        if (!condition) {
            return;
        }
        // The builder starts as "[", so a length above 1 means a tag is already present and needs
        // a separating comma.
        if (builder.length() > 1) {
            builder.append(", ");
        }
        builder.append(warning);
    }

    /**
     * Immutable per-frame input for the shader, replaced as a unit by prepare.
     */
    private record PreparedState(
            ResourceLocation texture,
            float overlayAlpha,
            float timeSeconds,
            boolean firstPerson,
            float transitionProgress
    ) {
        /**
         * Built once when the record class initializes, so it keeps the alpha configured at that
         * moment, divided by 255. Later config changes do not reach it.
         */
        private static final PreparedState DEFAULT = new PreparedState(
                NanoGeoArmorTextures.ARMOR_MODE_OVERLAY,
                NanoGeoClientConfig.armorModeOverlayAlpha() / 255.0F,
                0.0F,
                false,
                0.0F
        );

        private static PreparedState from(
                NanosuitArmorModeOverlayState.OverlayRenderState overlayState,
                boolean firstPerson
        ) {
            // Divides shimmerTime by 20 to get timeSeconds, e.g. 50 becomes 2.5. Alpha is taken as
            // given, with no 255 scaling, unlike DEFAULT.
            return new PreparedState(
                    overlayState.texture(),
                    overlayState.alpha(),
                    overlayState.shimmerTime() / 20.0F,
                    firstPerson,
                    overlayState.transitionProgress()
            );
        }
    }
}
