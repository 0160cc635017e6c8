/*
 * Runs the thermal nanovision post-effect on a settings-preview scene target, with a marker target
 * as extra input. process gets a PostChain from getOrCreate, which builds a chain or reuses the
 * current one, then pushes config-driven uniforms into the passes and invokes the chain with the
 * partial tick. The last pass writes back into the scene target. The chain layout follows the
 * preset: Cinematic has its own heat and geometry passes, and every other preset shares a classic
 * layout whose shaders vary by preset. A chain that fails to build or run is closed and rebuilt on
 * a later call, and a failed build falls back to Classic.
 */
package io.github.zenritor.crysismod.client.nanovision.preview;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;
import io.github.zenritor.crysismod.client.nanovision.NanovisionMode;
import io.github.zenritor.crysismod.client.nanovision.NanovisionShaders;
import io.github.zenritor.crysismod.client.nanovision.ThermalMarkerQuality;
import io.github.zenritor.crysismod.client.nanovision.ThermalVisualPreset;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalScreenProjection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;

import org.slf4j.Logger;

/**
 * Holds at most one built chain at a time, and the pass fields point into it, so they are only
 * meaningful while chain is non-null.
 */
public final class NanovisionSettingsPreviewPostProcessor implements AutoCloseable {
    private static final Logger LOGGER = LogUtils.getLogger();
    private PostChain chain;
    private PostPass heatExtractPass;
    private PostPass diffuseVerticalPass;
    private PostPass fieldPass;
    private PostPass glowHorizontalPass;
    private PostPass compositePass;
    private PostPass finalBlitPass;
    private PostPass cinematicGeometryPass;
    private PostPass cinematicGeometryHorizontalPass;
    private PostPass cinematicGeometryVerticalPass;
    /**
     * These fields record the identity and size of the targets the chain was built for, and
     * getOrCreate compares them with each call's targets to decide whether to rebuild.
     */
    private RenderTarget boundScene;
    private RenderTarget boundMarker;
    /**
     * Holds the preset the current chain was really built with, which is Classic after a fallback
     * even if another preset was requested; the uniform code branches on this field, not on the
     * config.
     */
    private ThermalVisualPreset activePreset;
    private int width;
    private int height;
    /**
     * Limits error logging to one message per run of failures: it is set when an error is logged,
     * cleared only after a chain builds, and left unchanged by close().
     */
    private boolean warnedFailure;

    /**
     * Returns true only when a chain exists and ran without throwing; null targets, a failed build
     * or a runtime failure all return false.
     */
    public boolean process(RenderTarget scene, RenderTarget marker, float partialTick) {
        if (scene == null || marker == null) {
            return false;
        }
        PostChain activeChain = getOrCreate(scene, marker);
        if (activeChain == null) {
            return false;
        }
        try {
            // Uniforms are pushed on every call, so config edits take effect on the next frame
            // without a rebuild; only a change of preset, targets or size rebuilds the chain.
            applyUniforms();
            activeChain.m_110023_(partialTick);
            scene.m_83947_(false);
            return true;
        } catch (RuntimeException exception) {
            if (!warnedFailure) {
                warnedFailure = true;
                LOGGER.error("[CrysisMod][Nanovision] exact settings preview post-process failed", exception);
            }
            // Drops the chain that threw, so the next call builds a new one instead of reusing it.
            close();
            return false;
        }
    }

    /**
     * Example: if the scene grows from 854x480 to 1280x720, scene.f_83915_ and f_83916_ no longer
     * match the stored width and height, so the old chain is closed and a new one is built at the
     * new size. Replacing the scene or marker object, or changing the configured preset, has the
     * same effect.
     */
    private PostChain getOrCreate(RenderTarget scene, RenderTarget marker) {
        ThermalVisualPreset requestedPreset = NanovisionConfig.thermalVisualPreset();
        if (chain != null && (scene != boundScene || marker != boundMarker
                || scene.f_83915_ != width || scene.f_83916_ != height
                || requestedPreset != activePreset)) {
            close();
        }
        if (chain != null) {
            return chain;
        }
        try {
            createChain(scene, marker, requestedPreset);
            activePreset = requestedPreset;
            // A successful build re-arms logging, so a later, separate failure is reported again.
            warnedFailure = false;
            return chain;
        } catch (Exception exception) {
            // Releases whatever createChain had assigned before it threw, including a chain whose
            // passes were only partly added.
            close();
            // Fall back to the Classic chain when the requested preset cannot be built
            if (requestedPreset != ThermalVisualPreset.CLASSIC) {
                try {
                    createChain(scene, marker, ThermalVisualPreset.CLASSIC);
                    activePreset = ThermalVisualPreset.CLASSIC;
                    LOGGER.warn("[CrysisMod][Nanovision] {} settings preview failed; using Classic",
                            requestedPreset, exception);
                    return chain;
                } catch (Exception fallbackException) {
                    // Attaches the fallback failure to the original exception, so the logged trace
                    // shows why both builds failed.
                    exception.addSuppressed(fallbackException);
                    close();
                }
            }
            if (!warnedFailure) {
                warnedFailure = true;
                LOGGER.error("[CrysisMod][Nanovision] failed to create exact settings preview post-chain", exception);
            }
            // Returning null makes process return false; chain stays null, so the next call tries
            // to build again.
            return null;
        }
    }

    /**
     * Assigns chain before any pass is added, so a chain that fails partway is still reachable for
     * close(). The bound targets and size are stored only after every step has succeeded.
     */
    private void createChain(RenderTarget scene, RenderTarget marker,
                             ThermalVisualPreset preset) throws Exception {
        Minecraft minecraft = Minecraft.m_91087_();
        // Chooses the chain resource by preset: Cinematic, V3, V2 and Improved each have their
        // own, and Classic uses the Classic one.
        chain = new PostChain(
                minecraft.m_91097_(),
                minecraft.m_91098_(),
                scene,
                preset == ThermalVisualPreset.CINEMATIC
                        ? NanovisionShaders.CINEMATIC_POST_CHAIN
                        : preset == ThermalVisualPreset.CLASSIC_IMPROVED_V3
                        ? NanovisionShaders.CLASSIC_IMPROVED_V3_POST_CHAIN
                        : preset == ThermalVisualPreset.CLASSIC_IMPROVED_V2
                        ? NanovisionShaders.CLASSIC_IMPROVED_V2_POST_CHAIN
                        : preset == ThermalVisualPreset.CLASSIC_IMPROVED
                        ? NanovisionShaders.CLASSIC_IMPROVED_POST_CHAIN
                        : NanovisionShaders.CLASSIC_POST_CHAIN
        );
        if (preset == ThermalVisualPreset.CINEMATIC) {
            createCinematicPasses(scene, marker);
        } else {
            createClassicPasses(scene, marker, preset);
        }
        chain.m_110025_(scene.f_83915_, scene.f_83916_);
        boundScene = scene;
        boundMarker = marker;
        width = scene.f_83915_;
        height = scene.f_83916_;
    }

    /**
     * Data flow: the extract pass takes scene into heatB, the field pass takes heatB into heatA,
     * and the glow pass takes heatA back into heatB. The composite takes the scene into the final
     * target and samples heatB, which by then holds the glow output. The last pass takes final
     * back into scene. heatB is reused, so moving the composite before the glow pass would make it
     * sample extract output instead.
     */
    private void createClassicPasses(RenderTarget scene, RenderTarget marker,
                                     ThermalVisualPreset preset) throws Exception {
        RenderTarget heatA = chain.m_110036_("nanovision_heat_a");
        RenderTarget heatB = chain.m_110036_("nanovision_heat_b");
        RenderTarget finalTarget = chain.m_110036_("nanovision_final");
        // V3 swaps in its own extract and glow shaders, while the field shader below is chosen by
        // usesImprovedRelief, so V3 gets both its own V3 shaders and the improved field.
        heatExtractPass = chain.m_110042_(
                "crysismod" + (preset.usesOptimizedV3Pipeline()
                        ? ":thermal_heat_extract_v3"
                        : ":thermal_heat_extract"),
                scene, heatB);
        addSceneAndMarkerDepthAssets(heatExtractPass, scene, marker, true);
        fieldPass = chain.m_110042_(
                "crysismod" + (preset.usesImprovedRelief()
                        ? ":thermal_field_improved"
                        : ":thermal_field"),
                heatB, heatA);
        // The field pass is given only marker depth; scene depth and marker colour are bound on
        // the extract pass alone.
        fieldPass.m_110069_("MarkerDepthSampler",
                marker::m_83980_, marker.f_83915_, marker.f_83916_);
        glowHorizontalPass = chain.m_110042_(
                "crysismod" + (preset.usesOptimizedV3Pipeline()
                        ? ":thermal_glow_diffuse_v3"
                        : ":thermal_glow_diffuse"),
                heatA, heatB);
        compositePass = chain.m_110042_("crysismod:nanovision_composite", scene, finalTarget);
        compositePass.m_110069_("ThermalFieldSampler",
                heatB::m_83975_, heatB.f_83915_, heatB.f_83916_);
        // Writing final back into the scene target lets the caller see the result through the same
        // scene object it passed in.
        finalBlitPass = chain.m_110042_(
                "crysismod:nanovision_motion_blur", finalTarget, scene);
    }

    /**
     * Data flow: the extract pass takes scene into heatB, the diffuse pass takes heatB into heatA,
     * the geometry pass takes heatA into geometryA, and the two geometry-diffuse passes go from
     * geometryA to geometryB and back to geometryA. The composite samples heatA and geometryA,
     * which hold the last heat and geometry results at that point.
     */
    private void createCinematicPasses(RenderTarget scene, RenderTarget marker) throws Exception {
        RenderTarget heatA = chain.m_110036_("cinematic_heat_a");
        RenderTarget heatB = chain.m_110036_("cinematic_heat_b");
        RenderTarget geometryA = chain.m_110036_("cinematic_geometry_a");
        RenderTarget geometryB = chain.m_110036_("cinematic_geometry_b");
        RenderTarget finalTarget = chain.m_110036_("cinematic_final");
        heatExtractPass = chain.m_110042_("crysismod:cinematic_heat_extract", scene, heatB);
        addSceneAndMarkerDepthAssets(heatExtractPass, scene, marker, true);
        diffuseVerticalPass = chain.m_110042_(
                "crysismod:cinematic_heat_diffuse", heatB, heatA);
        cinematicGeometryPass = chain.m_110042_(
                "crysismod:cinematic_geometry", heatA, geometryA);
        cinematicGeometryPass.m_110069_("MarkerDepthSampler",
                marker::m_83980_, marker.f_83915_, marker.f_83916_);
        cinematicGeometryHorizontalPass = chain.m_110042_(
                "crysismod:cinematic_geometry_diffuse", geometryA, geometryB);
        // Uses the same shader as the previous pass; applyCinematicUniforms gives the previous
        // pass direction (1, 0) and this one (0, 1).
        cinematicGeometryVerticalPass = chain.m_110042_(
                "crysismod:cinematic_geometry_diffuse", geometryB, geometryA);
        compositePass = chain.m_110042_("crysismod:nanovision_cinematic_composite", scene, finalTarget);
        compositePass.m_110069_("HeatSampler", heatA::m_83975_, heatA.f_83915_, heatA.f_83916_);
        compositePass.m_110069_("GeometrySampler",
                geometryA::m_83975_, geometryA.f_83915_, geometryA.f_83916_);
        finalBlitPass = chain.m_110042_(
                "crysismod:nanovision_motion_blur", finalTarget, scene);
    }

    /**
     * Both callers pass true for includeMarkerColor, so every extract pass is given scene depth,
     * marker colour and marker depth.
     */
    private static void addSceneAndMarkerDepthAssets(PostPass pass, RenderTarget scene,
                                                     RenderTarget marker, boolean includeMarkerColor) {
        pass.m_110069_("SceneDepthSampler", scene::m_83980_, scene.f_83915_, scene.f_83916_);
        if (includeMarkerColor) {
            pass.m_110069_("MarkerSampler", marker::m_83975_, marker.f_83915_, marker.f_83916_);
        }
        pass.m_110069_("MarkerDepthSampler", marker::m_83980_, marker.f_83915_, marker.f_83916_);
    }

    /**
     * Branches on activePreset rather than the config so that the uniforms match the passes that
     * were really built. The classic-only pass fields are null in a Cinematic chain, and the
     * cinematic-only ones are null in a classic chain.
     */
    private void applyUniforms() {
        ThermalMarkerQuality quality = NanovisionConfig.thermalMarkerQuality();
        // Zero motion offsets and a zero amount are set on every call, before any preset-specific
        // uniforms.
        setFinalBlitToDirectCopy();
        if (activePreset == ThermalVisualPreset.CINEMATIC) {
            applyCinematicUniforms(quality);
        } else {
            applyClassicUniforms(quality);
        }
    }

    private void applyClassicUniforms(ThermalMarkerQuality quality) {
        // The debug flag can only be on for Improved, V2 and V3; for Classic the relief-debug
        // config option is ignored.
        boolean reliefDebug = activePreset.usesImprovedRelief()
                && NanovisionConfig.thermalGeometryReliefDebugOnly();
        EffectInstance extract = heatExtractPass.m_110074_();
        setFloat(extract, "HeatPower", (float) NanovisionConfig.thermalMarkerHeatPower());
        // The extract pass takes the horizontal diffusion settings; the classic layout has no
        // vertical diffusion pass to pair with it.
        configureDiffusion(extract, quality, 1f, 0f);

        EffectInstance field = fieldPass.m_110074_();
        setFloat(field, "EncodedHeightRangePx", ThermalScreenProjection.encodedHeightRangePx(activePreset));
        setFloat(field, "InnerRadiusRatio", (float) NanovisionConfig.thermalMarkerInnerRadiusRatio());
        setFloat(field, "MaxSearchRadiusPx", NanovisionConfig.thermalMarkerMaxSearchRadiusPx());
        setInt(field, "ThermalQuality", quality.shaderQuality());
        setFloat(field, "DiffusionStrength", quality.diffusionStrength());
        setFloat(field, "TapSpacing", quality.diffusionTapSpacing());
        setFloat(field, "GeometryDepthStrength", (float) NanovisionConfig.thermalGeometryDepthStrength());
        setFloat(field, "GeometryDepthRadius", (float) NanovisionConfig.thermalGeometryDepthRadius());
        setFloat(field, "GeometryDepthContrast", (float) NanovisionConfig.thermalGeometryDepthContrast());
        // Sends 0 for Classic, 1 for Improved, and 2 for V2 and V3.
        setInt(field, "ImprovedReliefMode", activePreset.improvedReliefMode());
        setInt(field, "DebugGeometryReliefOnly", reliefDebug ? 1 : 0);
        setFloat(field, "ImprovedSilhouetteWidth", (float) NanovisionConfig.thermalImprovedSilhouetteWidth());
        setFloat(field, "ImprovedRimCurve", (float) NanovisionConfig.thermalImprovedRimCurve());
        setFloat(field, "ImprovedCoreHeat", (float) NanovisionConfig.thermalImprovedCoreHeat());
        setFloat(field, "ImprovedFacingStrength", (float) NanovisionConfig.thermalImprovedFacingStrength());
        setFloat(field, "ImprovedSmoothNormalStrength",
                (float) NanovisionConfig.thermalImprovedSmoothNormalStrength());
        setFloat(field, "ImprovedReliefScale", (float) NanovisionConfig.thermalImprovedReliefScale());
        setFloat(field, "ImprovedReliefThreshold", (float) NanovisionConfig.thermalImprovedReliefThreshold());
        setFloat(field, "ImprovedProtrusionCooling",
                (float) NanovisionConfig.thermalImprovedProtrusionCooling());
        setFloat(field, "ImprovedRecessCooling",
                (float) NanovisionConfig.thermalImprovedRecessCooling());
        setFloat(field, "ImprovedReliefSmoothing",
                (float) NanovisionConfig.thermalImprovedReliefSmoothing());
        setFloat(field, "ImprovedV2HotPeakArea",
                (float) NanovisionConfig.thermalImprovedV2HotPeakArea());

        EffectInstance glow = glowHorizontalPass.m_110074_();
        // The classic layout has only this one glow pass, so its direction is fixed to horizontal.
        setVec2(glow, "Direction", 1f, 0f);
        setFloat(glow, "EncodedHeightRangePx", ThermalScreenProjection.encodedHeightRangePx(activePreset));
        setFloat(glow, "OuterGlowRatio", (float) NanovisionConfig.thermalMarkerOuterGlowRatio());
        setFloat(glow, "GlowRadiusMultiplier", quality.glowRadiusMultiplier());
        setInt(glow, "ThermalQuality", quality.shaderQuality());

        applyCompositeUniforms(compositePass.m_110074_(), quality);
        // Differs from ImprovedReliefMode: Improved sends 1 there but 0 here, because only V2 and
        // V3 select mode 2.
        setInt(compositePass.m_110074_(), "ThermalPresetMode",
                activePreset.usesImprovedV2Model() ? 2 : 0);
        setInt(compositePass.m_110074_(), "DebugGeometryReliefOnly", reliefDebug ? 1 : 0);
    }

    /**
     * Diffusion runs as a horizontal step in the extract pass and a vertical step in the diffuse
     * pass; the geometry-diffuse pair likewise gets (1, 0) and then (0, 1).
     */
    private void applyCinematicUniforms(ThermalMarkerQuality quality) {
        EffectInstance extract = heatExtractPass.m_110074_();
        setFloat(extract, "HeatPower", (float) NanovisionConfig.thermalMarkerHeatPower());
        configureDiffusion(extract, quality, 1f, 0f);
        configureDiffusion(diffuseVerticalPass.m_110074_(), quality, 0f, 1f);
        EffectInstance geometry = cinematicGeometryPass.m_110074_();
        // The geometry pass passes activePreset to encodedHeightRangePx, while the static
        // configureGeometry uses the overload that takes no preset.
        setFloat(geometry, "EncodedHeightRangePx",
                ThermalScreenProjection.encodedHeightRangePx(activePreset));
        setInt(geometry, "ThermalQuality", quality.shaderQuality());
        configureGeometry(cinematicGeometryHorizontalPass.m_110074_(), quality, 1f, 0f);
        configureGeometry(cinematicGeometryVerticalPass.m_110074_(), quality, 0f, 1f);
        applyCompositeUniforms(compositePass.m_110074_(), quality);
    }

    /**
     * Used by both layouts; each uniform is written only if the target shader declares it.
     */
    private static void configureDiffusion(EffectInstance effect, ThermalMarkerQuality quality,
                                           float directionX, float directionY) {
        setVec2(effect, "Direction", directionX, directionY);
        setInt(effect, "ThermalQuality", quality.shaderQuality());
        setFloat(effect, "DiffusionStrength", quality.diffusionStrength());
        setFloat(effect, "TapSpacing", quality.diffusionTapSpacing());
    }

    private static void configureGeometry(EffectInstance effect, ThermalMarkerQuality quality,
                                          float directionX, float directionY) {
        setVec2(effect, "Direction", directionX, directionY);
        setFloat(effect, "EncodedHeightRangePx",
                ThermalScreenProjection.encodedHeightRangePx());
        setFloat(effect, "EdgeWidthRatio", (float) NanovisionConfig.thermalMarkerInnerRadiusRatio());
        setFloat(effect, "OuterGlowRatio", (float) NanovisionConfig.thermalMarkerOuterGlowRatio());
        setFloat(effect, "GlowRadiusMultiplier", quality.glowRadiusMultiplier());
        setInt(effect, "ThermalQuality", quality.shaderQuality());
    }

    /**
     * Used for both composite shaders; the classic path then sets ThermalPresetMode and
     * DebugGeometryReliefOnly on top of these.
     */
    private static void applyCompositeUniforms(EffectInstance effect, ThermalMarkerQuality quality) {
        // Sends the enum ordinal, so reordering the NanovisionMode constants changes the number
        // the shader receives.
        setInt(effect, "NanovisionMode", NanovisionMode.THERMAL_MARKER.ordinal());
        setFloat(effect, "InnerStrength", (float) NanovisionConfig.thermalMarkerInnerStrength());
        setFloat(effect, "ThermalModelOpacity", (float) NanovisionConfig.thermalMarkerModelOpacity());
        setFloat(effect, "HotBlockOpacity", (float) NanovisionConfig.thermalHotBlockOpacity());
        setFloat(effect, "OuterGlowStrength", (float) NanovisionConfig.thermalMarkerOuterGlowStrength());
        setFloat(effect, "GlowStrengthMultiplier", quality.glowStrengthMultiplier());
        setFloat(effect, "BandingStrength", (float) NanovisionConfig.thermalMarkerBandingStrength());
        setFloat(effect, "WarmGreenWidth", (float) NanovisionConfig.thermalWarmGreenWidth());
        setFloat(effect, "WarmRedWidth", (float) NanovisionConfig.thermalWarmRedWidth());
        setFloat(effect, "WarmPinkWidth", (float) NanovisionConfig.thermalWarmPinkWidth());
        setFloat(effect, "WarmWhiteWidth", (float) NanovisionConfig.thermalWarmWhiteWidth());
        setFloat(effect, "ScanlineStrength",
                (float) NanovisionConfig.thermalScanlineStrength());
        setFloat(effect, "ScanlineSpacingPx",
                (float) NanovisionConfig.thermalScanlineSpacingPx());
        setFloat(effect, "ScanlineSharpness",
                (float) NanovisionConfig.thermalScanlineSharpness());
        setFloat(effect, "ScanlineIrregularityPx",
                (float) NanovisionConfig.thermalScanlineIrregularityPx());
        setFloat(effect, "ScanlinePaletteShift",
                (float) NanovisionConfig.thermalScanlinePaletteShift());
        setFloat(effect, "ScanlineBreakup",
                (float) NanovisionConfig.thermalScanlineBreakup());
        setFloat(effect, "ScanlineWhiteHotSuppression",
                (float) NanovisionConfig.thermalScanlineWhiteHotSuppression());
        // Boolean debug switches are sent as int uniforms, 1 for on and 0 for off.
        setInt(effect, "DebugRawMarker", NanovisionConfig.thermalMarkerDebugShowRawMarker() ? 1 : 0);
        setInt(effect, "DebugDetectedMask", NanovisionConfig.thermalMarkerDebugShowDetectedMask() ? 1 : 0);
        setInt(effect, "DebugDistance", NanovisionConfig.thermalMarkerDebugShowDistance() ? 1 : 0);
        setInt(effect, "DisablePalette", NanovisionConfig.thermalMarkerDebugDisablePalette() ? 1 : 0);
        setInt(effect, "DisableGlow", NanovisionConfig.thermalMarkerDebugDisableGlow() ? 1 : 0);
        setInt(effect, "DebugPassthrough", NanovisionConfig.nanovisionDebugPostPassthrough() ? 1 : 0);
        setInt(effect, "DebugOpaqueGrayOnly", NanovisionConfig.nanovisionDebugOpaqueGrayOnly() ? 1 : 0);
    }

    private void setFinalBlitToDirectCopy() {
        // Returns without change when no final pass has been created.
        if (finalBlitPass == null) {
            return;
        }
        EffectInstance effect = finalBlitPass.m_110074_();
        setVec2(effect, "MotionDirectionPx", 0f, 0f);
        setFloat(effect, "RadialMotionPx", 0f);
        setFloat(effect, "MotionAmount", 0f);
    }

    /**
     * Looks the uniform up by name and skips it when the shader does not declare it, so the shared
     * helpers can set uniforms that only some shaders use; a misspelt name is also skipped without
     * any error.
     */
    private static void setFloat(EffectInstance effect, String name, float value) {
        if (effect.m_108952_(name) != null) {
            effect.m_108952_(name).m_5985_(value);
        }
    }

    private static void setInt(EffectInstance effect, String name, int value) {
        if (effect.m_108952_(name) != null) {
            effect.m_108952_(name).m_142617_(value);
        }
    }

    private static void setVec2(EffectInstance effect, String name, float x, float y) {
        if (effect.m_108952_(name) != null) {
            effect.m_108952_(name).m_7971_(x, y);
        }
    }

    @Override
    public void close() {
        if (chain != null) {
            chain.close();
        }
        chain = null;
        heatExtractPass = null;
        diffuseVerticalPass = null;
        fieldPass = null;
        glowHorizontalPass = null;
        compositePass = null;
        finalBlitPass = null;
        cinematicGeometryPass = null;
        cinematicGeometryHorizontalPass = null;
        cinematicGeometryVerticalPass = null;
        boundScene = null;
        boundMarker = null;
        activePreset = null;
        width = 0;
        height = 0;
    }
}
