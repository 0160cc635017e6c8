/*
 * Builds and runs a multi-pass thermal-vision post-processing chain over the rendered level each
 * frame while nanovision is active, and tears it down when it is not. renderAfterLevel is the
 * single entry point: it gets or rebuilds a PostChain for the configured preset and window size,
 * falling back to the CLASSIC preset when the configured one fails to load, then updates
 * camera-motion state, uploads uniforms and runs the passes. Classic-style presets ping-pong
 * between two heat targets before compositing into a final target, while the cinematic preset adds
 * a separate geometry field; both layouts end with a motion-blur pass back into the m_91385_
 * target. The V3 pipeline runs its passes one by one so it can skip heat passes, unchanged uniform
 * uploads and blur, and profiled frames also run passes individually so each gets its own CPU and
 * GPU timing. All pass and target fields belong to the current chain and are cleared together by
 * close.
 */
package io.github.zenritor.crysismod.client.nanovision;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanovision.debug.NanovisionPerformanceProfiler;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalMarkerRenderTarget;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalScreenProjection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.util.Mth;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;

/**
 * Holds one chain at a time plus frame-to-frame camera motion state; close resets every field
 * except LOGGER, warnedLoadFailure, lastCameraYaw and lastCameraPitch, and the last two are
 * reseeded on the next frame because cameraStateInitialized goes back to false.
 */
public final class NanovisionPostProcessor {

    private static final Logger LOGGER = LogUtils.getLogger();

    private PostChain chain;
    /**
     * Which pass handles are non-null depends on the preset: diffuseVerticalPass and the three
     * cinematicGeometry passes only for CINEMATIC, fieldPass and glowHorizontalPass only for
     * classic-style presets, and rawMarkerDebugPass only for the V3 pipeline.
     */
    private PostPass heatExtractPass;
    private PostPass diffuseVerticalPass;
    private PostPass fieldPass;
    private PostPass glowHorizontalPass;
    private PostPass compositePass;
    private PostPass rawMarkerDebugPass;
    private PostPass motionBlurPass;
    private PostPass cinematicGeometryPass;
    private PostPass cinematicGeometryHorizontalPass;
    private PostPass cinematicGeometryVerticalPass;
    /**
     * The heat target that the glow pass writes last and the composite samples as
     * ThermalFieldSampler, and the composite's output; both are set only for classic-style presets
     * and used by processV3Frame for its clear and its blit.
     */
    private RenderTarget classicThermalFieldTarget;
    private RenderTarget classicFinalTarget;
    /**
     * requestedPreset is the preset read from config when the chain was built and activePreset the
     * one actually loaded; they differ only after a CLASSIC fallback, and comparing config against
     * requestedPreset keeps a failed preset from being rebuilt every frame.
     */
    private ThermalVisualPreset requestedPreset;
    private ThermalVisualPreset activePreset;
    /**
     * Window size the chain was built for; a different size on a later frame makes
     * getOrCreateChain rebuild.
     */
    private int width;
    private int height;
    /**
     * Keeps load-failure warnings to one log line until the configured preset loads; close leaves
     * it untouched.
     */
    private boolean warnedLoadFailure;
    /**
     * False after construction or close, so the first processed frame stores the current angles
     * before differencing and the first yaw and pitch difference is the angle minus itself, zero.
     */
    private boolean cameraStateInitialized;
    private float lastCameraYaw;
    private float lastCameraPitch;
    /**
     * Smoothed camera-motion values carried across frames by updateMotionBlur and read by
     * applyMotionBlurUniforms.
     */
    private float smoothedMotionX;
    private float smoothedMotionY;
    private float smoothedRadialMotion;
    /**
     * Blur amount from the latest applyMotionBlurUniforms call; processV3Frame blits instead of
     * running the blur pass when it is below 0.001.
     */
    private float currentMotionBlurAmount;
    /**
     * Last classic uniform signature uploaded on the V3 pipeline; MIN_VALUE marks that nothing has
     * been uploaded to the current chain yet.
     */
    private int v3ClassicUniformSignature = Integer.MIN_VALUE;

    /**
     * Called once per frame after the level is drawn; partialTick is forwarded to every pass. The
     * profiler poll comes before any early return, so it runs on every frame, including inactive
     * ones.
     */
    public void renderAfterLevel(Minecraft minecraft, float partialTick) {
        NanovisionPerformanceProfiler.pollGpuQueries();
        // With no player, no level or nanovision inactive, the chain is released so its targets do
        // not stay allocated while the effect is off.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || !NanovisionState.isActive(minecraft.f_91074_)) {
            closeForInactiveFrame();
            return;
        }

        // Unlike the inactive case, the chain is kept here, so it need not be rebuilt when the
        // controller allows the post processor again.
        if (!NanovisionController.shouldRunPostProcessor()) {
            return;
        }

        PostChain activeChain = getOrCreateChain(minecraft);
        // Both the configured preset and the CLASSIC fallback failed: the controller is switched
        // to OFF, and the m_83947_(false) call matches the one made at the end of every processed
        // frame.
        if (activeChain == null) {
            minecraft.m_91385_().m_83947_(false);
            NanovisionController.setMode(NanovisionMode.OFF);
            return;
        }

        // Frame timing is tagged with the active preset, the dimensions read from the m_91385_
        // target and whether any thermal marker sources were drawn this frame.
        NanovisionPerformanceProfiler.beginFrame(
            activePreset,
            minecraft.m_91385_().f_83915_,
            minecraft.m_91385_().f_83916_,
            ThermalMarkerRenderTarget.hasSourcesRenderedThisFrame()
        );
        long postCpuStarted = NanovisionPerformanceProfiler.beginCpu();
        try {
            // Order matters: motion state is updated before uniforms, and applyUniforms sets
            // currentMotionBlurAmount from that fresh state before processV3Frame reads it to
            // choose between blur and blit.
            updateMotionBlur(minecraft);
            applyUniforms();
            // Three ways to run: V3 drives its own passes; other presets run pass by pass only
            // while the profiler captures, so each section is timed; otherwise the whole chain
            // runs through m_110023_.
            if (activePreset.usesOptimizedV3Pipeline()) {
                processV3Frame(minecraft, partialTick);
            } else if (NanovisionPerformanceProfiler.isCapturing()) {
                processProfiledFrame(partialTick);
            } else {
                activeChain.m_110023_(partialTick);
            }
        } finally {
            // The finally block closes the CPU section and the profiler frame and calls
            // m_83947_(false) even when a pass throws.
            NanovisionPerformanceProfiler.endCpu(NanovisionPerformanceProfiler.Section.POST_TOTAL, postCpuStarted);
            NanovisionPerformanceProfiler.endFrame();
            minecraft.m_91385_().m_83947_(false);
        }
    }

    /**
     * Releases the chain and forgets every pass, target, preset, size and motion value tied to it;
     * with no chain it does nothing. The signature returns to MIN_VALUE so a rebuilt V3 chain
     * starts from that marker instead of the old signature.
     */
    public void close() {
        if (chain != null) {
            chain.close();
            chain = null;
            heatExtractPass = null;
            diffuseVerticalPass = null;
            fieldPass = null;
            glowHorizontalPass = null;
            compositePass = null;
            rawMarkerDebugPass = null;
            motionBlurPass = null;
            cinematicGeometryPass = null;
            cinematicGeometryHorizontalPass = null;
            cinematicGeometryVerticalPass = null;
            classicThermalFieldTarget = null;
            classicFinalTarget = null;
            requestedPreset = null;
            activePreset = null;
            width = 0;
            height = 0;
            cameraStateInitialized = false;
            smoothedMotionX = 0.0F;
            smoothedMotionY = 0.0F;
            smoothedRadialMotion = 0.0F;
            currentMotionBlurAmount = 0.0F;
            v3ClassicUniformSignature = Integer.MIN_VALUE;
        }
    }

    /**
     * Returns the current chain, rebuilding it when the window size or configured preset changed,
     * or null when neither the configured preset nor CLASSIC could be built. Example: V3 is
     * configured and fails, CLASSIC loads; requestedPreset stays V3, so later frames see no preset
     * change and reuse the CLASSIC chain until the size or config changes.
     */
    private PostChain getOrCreateChain(Minecraft minecraft) {
        int windowWidth = minecraft.m_91268_().m_85441_();
        int windowHeight = minecraft.m_91268_().m_85442_();
        ThermalVisualPreset configuredPreset = NanovisionConfig.thermalVisualPreset();
        if (chain != null && (windowWidth != width || windowHeight != height || configuredPreset != requestedPreset)) {
            close();
        }
        if (chain != null) {
            return chain;
        }

        try {
            createChain(minecraft, configuredPreset, windowWidth, windowHeight);
            requestedPreset = configuredPreset;
            activePreset = configuredPreset;
            warnedLoadFailure = false;
            LOGGER.info("[CrysisMod][Nanovision] active thermal visual preset: {}", activePreset);
            return chain;
        } catch (Exception exception) {
            close();
            // CLASSIC is the fallback, so a failing CLASSIC configuration goes straight to the
            // warning below.
            if (configuredPreset != ThermalVisualPreset.CLASSIC) {
                try {
                    createChain(minecraft, ThermalVisualPreset.CLASSIC, windowWidth, windowHeight);
                    // Records the configured preset rather than CLASSIC, so the next call matches
                    // config and does not rebuild.
                    requestedPreset = configuredPreset;
                    activePreset = ThermalVisualPreset.CLASSIC;
                    if (!warnedLoadFailure) {
                        warnedLoadFailure = true;
                        LOGGER.warn("[CrysisMod][Nanovision] {} post chain failed; using classic fallback", configuredPreset, exception);
                    }
                    return chain;
                } catch (Exception fallbackException) {
                    // The fallback error is attached to the original one, so the single warning
                    // below carries both causes.
                    exception.addSuppressed(fallbackException);
                    close();
                }
            }
            // warnedLoadFailure is cleared only by a successful load of the configured preset, so
            // repeated failures log once.
            if (!warnedLoadFailure) {
                warnedLoadFailure = true;
                LOGGER.warn("[CrysisMod][Nanovision] failed to load {} post chain", configuredPreset, exception);
            }
            return null;
        }
    }

    /**
     * Builds the chain from the preset's chain definition, adds the preset's passes, then calls
     * m_110025_ with the window size; width and height are stored only after all of that
     * succeeded. Presets not matched by the ternary, including CLASSIC, use CLASSIC_POST_CHAIN.
     */
    private void createChain(Minecraft minecraft, ThermalVisualPreset preset, int windowWidth, int windowHeight) throws Exception {
        chain = new PostChain(minecraft.m_91097_(), minecraft.m_91098_(), minecraft.m_91385_(),
            preset == ThermalVisualPreset.CINEMATIC
                ? NanovisionShaders.CINEMATIC_POST_CHAIN
                : preset == ThermalVisualPreset.CLASSIC_IMPROVED_V3
                ? NanovisionShaders.CLASSIC_IMPROVED_V3_POST_CHAIN
                : preset == ThermalVisualPreset.CLASSIC_IMPROVED_V2
                ? NanovisionShaders.CLASSIC_IMPROVED_V2_POST_CHAIN
                : preset == ThermalVisualPreset.CLASSIC_IMPROVED
                ? NanovisionShaders.CLASSIC_IMPROVED_POST_CHAIN
                : NanovisionShaders.CLASSIC_POST_CHAIN);
        // Only CINEMATIC uses geometry targets; every other preset shares the classic pass layout,
        // with shader names chosen by the preset's flags.
        if (preset == ThermalVisualPreset.CINEMATIC) {
            createCinematicPasses(minecraft);
        } else {
            createClassicPasses(minecraft, preset);
        }
        chain.m_110025_(windowWidth, windowHeight);
        width = windowWidth;
        height = windowHeight;
    }

    /**
     * Pass order fixes the data flow: extract writes heatB, the field pass reads heatB into heatA,
     * the glow pass reads heatA back into heatB, the composite reads the m_91385_ target plus
     * heatB into finalTarget, and motion blur writes finalTarget back into the m_91385_ target.
     * processProfiledFrame and processV3Frame repeat this order by hand, so a new pass must be
     * added there as well.
     */
    private void createClassicPasses(Minecraft minecraft, ThermalVisualPreset preset) throws Exception {
        RenderTarget heatA = chain.m_110036_("nanovision_heat_a");
        RenderTarget heatB = chain.m_110036_("nanovision_heat_b");
        RenderTarget finalTarget = chain.m_110036_("nanovision_final");
        // Kept for processV3Frame, which clears heatB when no marker sources were drawn and blits
        // finalTarget when blur is off.
        classicThermalFieldTarget = heatB;
        classicFinalTarget = finalTarget;

        heatExtractPass = chain.m_110042_("crysismod" + (preset.usesOptimizedV3Pipeline()
            ? ":thermal_heat_extract_v3"
            : ":thermal_heat_extract"),
            minecraft.m_91385_(), heatB);
        // Each sampler takes a supplier for the texture id, read when the pass runs, while the
        // width and height are read once here at build time.
        heatExtractPass.m_110069_("SceneDepthSampler",
            () -> minecraft.m_91385_().m_83980_(),
            minecraft.m_91385_().f_83915_,
            minecraft.m_91385_().f_83916_);
        heatExtractPass.m_110069_("MarkerSampler",
            ThermalMarkerRenderTarget::colorTextureId,
            ThermalMarkerRenderTarget.width(),
            ThermalMarkerRenderTarget.height());
        heatExtractPass.m_110069_("MarkerDepthSampler",
            ThermalMarkerRenderTarget::depthTextureId,
            ThermalMarkerRenderTarget.width(),
            ThermalMarkerRenderTarget.height());

        // The field shader is chosen by usesImprovedRelief, independently of the V3 flag that
        // picks the extract and glow shaders.
        fieldPass = chain.m_110042_("crysismod" + (preset.usesImprovedRelief()
            ? ":thermal_field_improved"
            : ":thermal_field"),
            heatB, heatA);
        fieldPass.m_110069_("MarkerDepthSampler",
            ThermalMarkerRenderTarget::depthTextureId,
            ThermalMarkerRenderTarget.width(),
            ThermalMarkerRenderTarget.height());
        glowHorizontalPass = chain.m_110042_("crysismod" + (preset.usesOptimizedV3Pipeline()
            ? ":thermal_glow_diffuse_v3"
            : ":thermal_glow_diffuse"),
            heatA, heatB);
        compositePass = chain.m_110042_("crysismod:nanovision_composite", minecraft.m_91385_(), finalTarget);
        // Samples heatB after the glow pass has written it back, the last stage of the ping-pong.
        compositePass.m_110069_("ThermalFieldSampler", heatB::m_83975_, heatB.f_83915_, heatB.f_83916_);
        // The raw-marker debug pass also writes finalTarget; processV3Frame, the only path that
        // runs V3 chains, runs either it or the composite, never both.
        if (preset.usesOptimizedV3Pipeline()) {
            rawMarkerDebugPass = chain.m_110042_(
                "crysismod:nanovision_raw_marker_debug",
                minecraft.m_91385_(),
                finalTarget
            );
            rawMarkerDebugPass.m_110069_(
                "RawMarkerSampler",
                ThermalMarkerRenderTarget::colorTextureId,
                ThermalMarkerRenderTarget.width(),
                ThermalMarkerRenderTarget.height()
            );
        }
        // Reads finalTarget and writes the m_91385_ target, closing the loop that began with
        // extract reading it.
        motionBlurPass = chain.m_110042_("crysismod:nanovision_motion_blur", finalTarget, minecraft.m_91385_());
    }

    /**
     * Data flow: extract writes heatB, vertical diffusion reads heatB into heatA, the geometry
     * pass reads heatA into geometryA, the two geometry diffuse passes go geometryA to geometryB
     * and back to geometryA, the composite reads heatA and geometryA into cinematic_final, and
     * motion blur copies that back into the m_91385_ target.
     */
    private void createCinematicPasses(Minecraft minecraft) throws Exception {
        RenderTarget heatA = chain.m_110036_("cinematic_heat_a");
        RenderTarget heatB = chain.m_110036_("cinematic_heat_b");
        RenderTarget geometryA = chain.m_110036_("cinematic_geometry_a");
        RenderTarget geometryB = chain.m_110036_("cinematic_geometry_b");
        RenderTarget finalTarget = chain.m_110036_("cinematic_final");

        heatExtractPass = chain.m_110042_("crysismod:cinematic_heat_extract", minecraft.m_91385_(), heatB);
        heatExtractPass.m_110069_("SceneDepthSampler",
            () -> minecraft.m_91385_().m_83980_(),
            minecraft.m_91385_().f_83915_,
            minecraft.m_91385_().f_83916_);
        heatExtractPass.m_110069_("MarkerSampler",
            ThermalMarkerRenderTarget::colorTextureId,
            ThermalMarkerRenderTarget.width(),
            ThermalMarkerRenderTarget.height());
        heatExtractPass.m_110069_("MarkerDepthSampler",
            ThermalMarkerRenderTarget::depthTextureId,
            ThermalMarkerRenderTarget.width(),
            ThermalMarkerRenderTarget.height());

        // heatA ends up holding the diffused heat that both the geometry pass and the composite
        // read.
        diffuseVerticalPass = chain.m_110042_("crysismod:cinematic_heat_diffuse", heatB, heatA);
        cinematicGeometryPass = chain.m_110042_("crysismod:cinematic_geometry", heatA, geometryA);
        cinematicGeometryPass.m_110069_("MarkerDepthSampler",
            ThermalMarkerRenderTarget::depthTextureId,
            ThermalMarkerRenderTarget.width(),
            ThermalMarkerRenderTarget.height());
        // Both directions use the same shader; applyCinematicUniforms tells them apart with
        // Direction (1,0) and (0,1).
        cinematicGeometryHorizontalPass = chain.m_110042_("crysismod:cinematic_geometry_diffuse", geometryA, geometryB);
        cinematicGeometryVerticalPass = chain.m_110042_("crysismod:cinematic_geometry_diffuse", geometryB, geometryA);
        compositePass = chain.m_110042_("crysismod:nanovision_cinematic_composite", minecraft.m_91385_(), finalTarget);
        compositePass.m_110069_("HeatSampler", heatA::m_83975_, heatA.f_83915_, heatA.f_83916_);
        compositePass.m_110069_("GeometrySampler", geometryA::m_83975_, geometryA.f_83915_, geometryA.f_83916_);
        motionBlurPass = chain.m_110042_("crysismod:nanovision_motion_blur", finalTarget, minecraft.m_91385_());
    }

    /**
     * Runs the V3 passes one at a time, each timed under its own section. If any required pass or
     * target is null it returns without drawing, leaving the m_91385_ target unchanged by this
     * method.
     */
    private void processV3Frame(Minecraft minecraft, float partialTick) {
        if (classicThermalFieldTarget == null || classicFinalTarget == null
            || heatExtractPass == null || fieldPass == null
            || glowHorizontalPass == null || compositePass == null
            || motionBlurPass == null) {
            return;
        }

        // The raw-marker debug view replaces the whole thermal path: its output in
        // classicFinalTarget is copied straight to the m_91385_ target with no motion blur. With
        // the debug flag on but no debug pass, nothing is drawn.
        if (NanovisionConfig.thermalMarkerDebugShowRawMarker()) {
            if (rawMarkerDebugPass == null) {
                return;
            }
            processPass(NanovisionPerformanceProfiler.Section.COMPOSITE, rawMarkerDebugPass, partialTick);
            blitColor(classicFinalTarget, minecraft.m_91385_());
            return;
        }

        if (ThermalMarkerRenderTarget.hasSourcesRenderedThisFrame()) {
            processPass(NanovisionPerformanceProfiler.Section.HEAT_EXTRACT, heatExtractPass, partialTick);
            processPass(NanovisionPerformanceProfiler.Section.THERMAL_FIELD, fieldPass, partialTick);
            processPass(NanovisionPerformanceProfiler.Section.GLOW_HORIZONTAL, glowHorizontalPass, partialTick);
        } else {
            // No heat sources this frame: just clear the thermal field instead of running the heat passes
            long clearCpuStarted = NanovisionPerformanceProfiler.beginCpu();
            int clearGpuQuery = NanovisionPerformanceProfiler.beginGpu(NanovisionPerformanceProfiler.Section.EMPTY_FIELD_CLEAR);
            // classicThermalFieldTarget is heatB, the target the skipped glow pass would have
            // written and the composite samples, so clearing it to transparent black hands the
            // composite an empty field.
            classicThermalFieldTarget.m_83947_(false);
            RenderSystem.clearColor(0.0F, 0.0F, 0.0F, 0.0F);
            RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT, Minecraft.f_91002_);
            NanovisionPerformanceProfiler.endGpu(NanovisionPerformanceProfiler.Section.EMPTY_FIELD_CLEAR, clearGpuQuery);
            NanovisionPerformanceProfiler.endCpu(NanovisionPerformanceProfiler.Section.EMPTY_FIELD_CLEAR, clearCpuStarted);
        }
        processPass(NanovisionPerformanceProfiler.Section.COMPOSITE, compositePass, partialTick);
        // Amounts below 0.001 are treated as no blur and a nearest-filter color blit replaces the
        // blur pass; with blur disabled the amount is 0, so this branch is taken.
        if (currentMotionBlurAmount < 0.001F) {
            long blitCpuStarted = NanovisionPerformanceProfiler.beginCpu();
            int blitGpuQuery = NanovisionPerformanceProfiler.beginGpu(NanovisionPerformanceProfiler.Section.FRAMEBUFFER_BLIT);
            blitColor(classicFinalTarget, minecraft.m_91385_());
            NanovisionPerformanceProfiler.endGpu(NanovisionPerformanceProfiler.Section.FRAMEBUFFER_BLIT, blitGpuQuery);
            NanovisionPerformanceProfiler.endCpu(NanovisionPerformanceProfiler.Section.FRAMEBUFFER_BLIT, blitCpuStarted);
        } else {
            processPass(NanovisionPerformanceProfiler.Section.MOTION_BLUR, motionBlurPass, partialTick);
        }
    }

    /**
     * Runs the passes in the order they were added in createCinematicPasses or
     * createClassicPasses, each under its own profiler section. Only non-V3 chains reach here, and
     * those have no raw-marker debug pass.
     */
    private void processProfiledFrame(float partialTick) {
        if (activePreset == ThermalVisualPreset.CINEMATIC) {
            processPass(NanovisionPerformanceProfiler.Section.HEAT_EXTRACT, heatExtractPass, partialTick);
            processPass(NanovisionPerformanceProfiler.Section.HEAT_DIFFUSE_VERTICAL, diffuseVerticalPass, partialTick);
            processPass(NanovisionPerformanceProfiler.Section.CINEMATIC_GEOMETRY, cinematicGeometryPass, partialTick);
            processPass(NanovisionPerformanceProfiler.Section.CINEMATIC_GEOMETRY_HORIZONTAL, cinematicGeometryHorizontalPass, partialTick);
            processPass(NanovisionPerformanceProfiler.Section.CINEMATIC_GEOMETRY_VERTICAL, cinematicGeometryVerticalPass, partialTick);
            processPass(NanovisionPerformanceProfiler.Section.COMPOSITE, compositePass, partialTick);
            processPass(NanovisionPerformanceProfiler.Section.MOTION_BLUR, motionBlurPass, partialTick);
            return;
        }
        processPass(NanovisionPerformanceProfiler.Section.HEAT_EXTRACT, heatExtractPass, partialTick);
        processPass(NanovisionPerformanceProfiler.Section.THERMAL_FIELD, fieldPass, partialTick);
        processPass(NanovisionPerformanceProfiler.Section.GLOW_HORIZONTAL, glowHorizontalPass, partialTick);
        processPass(NanovisionPerformanceProfiler.Section.COMPOSITE, compositePass, partialTick);
        processPass(NanovisionPerformanceProfiler.Section.MOTION_BLUR, motionBlurPass, partialTick);
    }

    /**
     * Runs one pass with CPU and GPU timing; a null pass is skipped, and the timing ends sit in
     * finally so a throwing pass still closes its sections.
     */
    private static void processPass(NanovisionPerformanceProfiler.Section section, PostPass pass, float partialTick) {
        if (pass == null) {
            return;
        }
        long cpuStarted = NanovisionPerformanceProfiler.beginCpu();
        int gpuQuery = NanovisionPerformanceProfiler.beginGpu(section);
        try {
            pass.m_110065_(partialTick);
        } finally {
            NanovisionPerformanceProfiler.endGpu(section, gpuQuery);
            NanovisionPerformanceProfiler.endCpu(section, cpuStarted);
        }
    }

    /**
     * Copies only the color buffer from source over the full extent of destination, using the
     * framebuffer ids in f_83920_ and the sizes in f_83915_ and f_83916_; when the sizes differ
     * the image is scaled with nearest filtering. Read and draw bindings are set explicitly
     * because glBlitFramebuffer uses whatever is bound.
     */
    private static void blitColor(RenderTarget source, RenderTarget destination) {
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, source.f_83920_);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, destination.f_83920_);
        GL30.glBlitFramebuffer(0, 0, source.f_83915_, source.f_83916_, 0, 0, destination.f_83915_, destination.f_83916_,
            GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
        destination.m_83947_(false);
    }

    /**
     * Motion-blur and activation uniforms are set before any early return or signature check, so
     * they are sent every frame; the remaining classic uniforms come from config and, on V3, are
     * re-sent only when their signature changes.
     */
    private void applyUniforms() {
        applyMotionBlurUniforms();
        if (compositePass != null) {
            applyActivationUniforms(compositePass.m_110074_());
        }
        // CINEMATIC has its own uniform set and no signature check.
        if (activePreset == ThermalVisualPreset.CINEMATIC) {
            applyCinematicUniforms();
            return;
        }
        // Reached only for classic-style presets; a chain with any of these passes null gets no
        // classic uniforms.
        if (heatExtractPass == null || fieldPass == null || glowHorizontalPass == null || compositePass == null) {
            return;
        }
        // The V3 pipeline only re-uploads uniforms when the relevant settings changed
        if (activePreset.usesOptimizedV3Pipeline()) {
            // Skipping relies on the effect instances keeping the values sent earlier; close
            // resets the stored signature so a rebuilt chain does not inherit the old one.
            int signature = classicUniformSignature();
            if (signature == v3ClassicUniformSignature) {
                return;
            }
            v3ClassicUniformSignature = signature;
        }

        ThermalMarkerQuality quality = NanovisionConfig.thermalMarkerQuality();
        // Relief debug applies only to presets with improved relief; the same condition turns
        // motion blur off in applyMotionBlurUniforms.
        boolean reliefDebug = activePreset.usesImprovedRelief() && NanovisionConfig.thermalGeometryReliefDebugOnly();

        EffectInstance extract = heatExtractPass.m_110074_();
        setUniform(extract, "HeatPower", (float) NanovisionConfig.thermalMarkerHeatPower());
        // The extract pass gets Direction (1,0); the classic chain has no separate vertical
        // diffusion pass.
        configureDiffusionPass(extract, quality, 1.0F, 0.0F);

        EffectInstance field = fieldPass.m_110074_();
        setUniform(field, "EncodedHeightRangePx", ThermalScreenProjection.encodedHeightRangePx(activePreset));
        setUniform(field, "InnerRadiusRatio", (float) NanovisionConfig.thermalMarkerInnerRadiusRatio());
        setUniform(field, "MaxSearchRadiusPx", NanovisionConfig.thermalMarkerMaxSearchRadiusPx());
        setIntUniform(field, "ThermalQuality", quality.shaderQuality());
        setUniform(field, "DiffusionStrength", quality.diffusionStrength());
        setUniform(field, "TapSpacing", quality.diffusionTapSpacing());
        setUniform(field, "GeometryDepthStrength", (float) NanovisionConfig.thermalGeometryDepthStrength());
        setUniform(field, "GeometryDepthRadius", (float) NanovisionConfig.thermalGeometryDepthRadius());
        setUniform(field, "GeometryDepthContrast", (float) NanovisionConfig.thermalGeometryDepthContrast());
        setIntUniform(field, "ImprovedReliefMode", activePreset.improvedReliefMode());
        setIntUniform(field, "DebugGeometryReliefOnly", reliefDebug ? 1 : 0);
        setUniform(field, "ImprovedSilhouetteWidth", (float) NanovisionConfig.thermalImprovedSilhouetteWidth());
        setUniform(field, "ImprovedRimCurve", (float) NanovisionConfig.thermalImprovedRimCurve());
        setUniform(field, "ImprovedCoreHeat", (float) NanovisionConfig.thermalImprovedCoreHeat());
        setUniform(field, "ImprovedFacingStrength", (float) NanovisionConfig.thermalImprovedFacingStrength());
        setUniform(field, "ImprovedSmoothNormalStrength", (float) NanovisionConfig.thermalImprovedSmoothNormalStrength());
        setUniform(field, "ImprovedReliefScale", (float) NanovisionConfig.thermalImprovedReliefScale());
        setUniform(field, "ImprovedReliefThreshold", (float) NanovisionConfig.thermalImprovedReliefThreshold());
        setUniform(field, "ImprovedProtrusionCooling", (float) NanovisionConfig.thermalImprovedProtrusionCooling());
        setUniform(field, "ImprovedRecessCooling", (float) NanovisionConfig.thermalImprovedRecessCooling());
        setUniform(field, "ImprovedReliefSmoothing", (float) NanovisionConfig.thermalImprovedReliefSmoothing());
        setUniform(field, "ImprovedV2HotPeakArea", (float) NanovisionConfig.thermalImprovedV2HotPeakArea());

        configureGlowPass(glowHorizontalPass.m_110074_(), quality, 1.0F, 0.0F);

        EffectInstance composite = compositePass.m_110074_();
        setUniform(composite, "EncodedHeightRangePx", ThermalScreenProjection.encodedHeightRangePx(activePreset));
        setUniform(composite, "OuterGlowRatio", (float) NanovisionConfig.thermalMarkerOuterGlowRatio());
        setUniform(composite, "GlowRadiusMultiplier", quality.glowRadiusMultiplier());
        setIntUniform(composite, "ThermalQuality", quality.shaderQuality());
        // The shader receives the enum ordinal, so reordering NanovisionMode constants changes
        // what it sees; classicUniformSignature mixes the same ordinal.
        setIntUniform(composite, "NanovisionMode", NanovisionController.getMode().ordinal());
        // 2 for presets using the improved V2 model and 0 for all others; no other value is sent.
        setIntUniform(composite, "ThermalPresetMode", activePreset.usesImprovedV2Model() ? 2 : 0);
        setUniform(composite, "InnerStrength", (float) NanovisionConfig.thermalMarkerInnerStrength());
        setUniform(composite, "ThermalModelOpacity", (float) NanovisionConfig.thermalMarkerModelOpacity());
        setUniform(composite, "HotBlockOpacity", (float) NanovisionConfig.thermalHotBlockOpacity());
        setUniform(composite, "OuterGlowStrength", (float) NanovisionConfig.thermalMarkerOuterGlowStrength());
        setUniform(composite, "GlowStrengthMultiplier", quality.glowStrengthMultiplier());
        setUniform(composite, "BandingStrength", (float) NanovisionConfig.thermalMarkerBandingStrength());
        setUniform(composite, "WarmGreenWidth", (float) NanovisionConfig.thermalWarmGreenWidth());
        setUniform(composite, "WarmRedWidth", (float) NanovisionConfig.thermalWarmRedWidth());
        setUniform(composite, "WarmPinkWidth", (float) NanovisionConfig.thermalWarmPinkWidth());
        setUniform(composite, "WarmWhiteWidth", (float) NanovisionConfig.thermalWarmWhiteWidth());
        setUniform(composite, "ScanlineStrength", (float) NanovisionConfig.thermalScanlineStrength());
        setUniform(composite, "ScanlineSpacingPx", (float) NanovisionConfig.thermalScanlineSpacingPx());
        setUniform(composite, "ScanlineSharpness", (float) NanovisionConfig.thermalScanlineSharpness());
        setUniform(composite, "ScanlineIrregularityPx", (float) NanovisionConfig.thermalScanlineIrregularityPx());
        setUniform(composite, "ScanlinePaletteShift", (float) NanovisionConfig.thermalScanlinePaletteShift());
        setUniform(composite, "ScanlineBreakup", (float) NanovisionConfig.thermalScanlineBreakup());
        setUniform(composite, "ScanlineWhiteHotSuppression", (float) NanovisionConfig.thermalScanlineWhiteHotSuppression());
        setIntUniform(composite, "DebugRawMarker", NanovisionController.isDebugMarkerMode() ? 1 : 0);
        setIntUniform(composite, "DebugDetectedMask", NanovisionConfig.thermalMarkerDebugShowDetectedMask() ? 1 : 0);
        setIntUniform(composite, "DebugDistance", NanovisionController.isDebugDistanceMode() ? 1 : 0);
        setIntUniform(composite, "DisablePalette", NanovisionConfig.thermalMarkerDebugDisablePalette() ? 1 : 0);
        setIntUniform(composite, "DisableGlow", NanovisionConfig.thermalMarkerDebugDisableGlow() ? 1 : 0);
        setIntUniform(composite, "DebugPassthrough", NanovisionConfig.nanovisionDebugPostPassthrough() ? 1 : 0);
        setIntUniform(composite, "DebugOpaqueGrayOnly", NanovisionConfig.nanovisionDebugOpaqueGrayOnly() ? 1 : 0);
        setIntUniform(composite, "DebugGeometryReliefOnly", reliefDebug ? 1 : 0);
    }

    /**
     * Folds the preset, quality, mode and config values that applyUniforms uploads into one int,
     * starting from the preset ordinal, or 0 with no preset. Example: preset ordinal 2 and quality
     * ordinal 1 give 2 * 31 + 1 = 63, then 63 * 31 plus the mode ordinal, and so on; int overflow
     * wraps silently. A config value newly uploaded in applyUniforms must be mixed here too, or
     * changing it will not reach V3 shaders.
     */
    private int classicUniformSignature() {
        int hash = activePreset == null ? 0 : activePreset.ordinal();
        ThermalMarkerQuality quality = NanovisionConfig.thermalMarkerQuality();
        hash = mixSignature(hash, quality.ordinal());
        hash = mixSignature(hash, NanovisionController.getMode().ordinal());
        hash = mixSignature(hash, floatBits(ThermalScreenProjection.encodedHeightRangePx(activePreset)));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalMarkerHeatPower()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalMarkerInnerRadiusRatio()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalMarkerMaxSearchRadiusPx()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalGeometryDepthStrength()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalGeometryDepthRadius()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalGeometryDepthContrast()));
        hash = mixSignature(hash, NanovisionConfig.thermalGeometryReliefDebugOnly() ? 1 : 0);
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalImprovedSilhouetteWidth()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalImprovedRimCurve()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalImprovedCoreHeat()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalImprovedFacingStrength()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalImprovedSmoothNormalStrength()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalImprovedReliefScale()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalImprovedReliefThreshold()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalImprovedProtrusionCooling()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalImprovedRecessCooling()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalImprovedReliefSmoothing()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalImprovedV2HotPeakArea()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalMarkerOuterGlowRatio()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalMarkerInnerStrength()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalMarkerModelOpacity()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalHotBlockOpacity()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalMarkerOuterGlowStrength()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalMarkerBandingStrength()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalWarmGreenWidth()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalWarmRedWidth()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalWarmPinkWidth()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalWarmWhiteWidth()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalScanlineStrength()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalScanlineSpacingPx()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalScanlineSharpness()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalScanlineIrregularityPx()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalScanlinePaletteShift()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalScanlineBreakup()));
        hash = mixSignature(hash, floatBits(NanovisionConfig.thermalScanlineWhiteHotSuppression()));
        hash = mixSignature(hash, NanovisionController.isDebugMarkerMode() ? 1 : 0);
        hash = mixSignature(hash, NanovisionConfig.thermalMarkerDebugShowDetectedMask() ? 1 : 0);
        hash = mixSignature(hash, NanovisionController.isDebugDistanceMode() ? 1 : 0);
        hash = mixSignature(hash, NanovisionConfig.thermalMarkerDebugDisablePalette() ? 1 : 0);
        hash = mixSignature(hash, NanovisionConfig.thermalMarkerDebugDisableGlow() ? 1 : 0);
        hash = mixSignature(hash, NanovisionConfig.nanovisionDebugPostPassthrough() ? 1 : 0);
        hash = mixSignature(hash, NanovisionConfig.nanovisionDebugOpaqueGrayOnly() ? 1 : 0);
        return hash;
    }

    /**
     * Narrows to float first, matching the float sent to the shader, so changes too small to
     * survive the cast leave the signature unchanged; Float.floatToIntBits maps every NaN to one
     * value.
     */
    private static int floatBits(double value) {
        return Float.floatToIntBits((float) value);
    }

    /**
     * Multiply-and-add with 31, so the same values mixed in a different order usually give a
     * different result.
     */
    private static int mixSignature(int hash, int value) {
        return hash * 31 + value;
    }

    /**
     * Turns the camera's yaw and pitch change since the last processed frame, and the value from
     * m_20184_().m_165924_() stored as horizontalSpeed, into smoothed blur targets. Example: a
     * 10-degree yaw change gives targetX = -10 * 0.22 = -2.2, inside the -3.5 and 3.5 bounds given
     * to Mth.m_14036_; yaw is negated while pitch is not. The speed is scaled by 5 with bounds 0
     * and 2.25.
     */
    private void updateMotionBlur(Minecraft minecraft) {
        float yaw = minecraft.f_91063_.m_109153_().m_90590_();
        float pitch = minecraft.f_91063_.m_109153_().m_90589_();
        if (!cameraStateInitialized) {
            lastCameraYaw = yaw;
            lastCameraPitch = pitch;
            cameraStateInitialized = true;
        }

        float yawDelta = Mth.m_14177_(yaw - lastCameraYaw);
        float pitchDelta = Mth.m_14177_(pitch - lastCameraPitch);
        // The last angles are overwritten right after differencing; frames where the post
        // processor does not run leave them untouched, so the next difference spans that whole
        // gap.
        lastCameraYaw = yaw;
        lastCameraPitch = pitch;

        float targetX = Mth.m_14036_(-yawDelta * 0.22F, -3.5F, 3.5F);
        float targetY = Mth.m_14036_(pitchDelta * 0.22F, -3.5F, 3.5F);
        float horizontalSpeed = minecraft.f_91074_ == null ? 0.0F : (float) minecraft.f_91074_.m_20184_().m_165924_();
        float targetRadial = Mth.m_14036_(horizontalSpeed * 5.0F, 0.0F, 2.25F);

        // Each smoothed value goes to Mth.m_14179_ together with its previous value and the new
        // target, with factor 0.42 for the direction components and 0.30 for radial motion, so it
        // carries state from frame to frame.
        smoothedMotionX = Mth.m_14179_(0.42F, smoothedMotionX, targetX);
        smoothedMotionY = Mth.m_14179_(0.42F, smoothedMotionY, targetY);
        smoothedRadialMotion = Mth.m_14179_(0.30F, smoothedRadialMotion, targetRadial);
    }

    /**
     * The magnitude is the length of the smoothed direction plus 0.45 of the radial value, scaled
     * by 0.34, passed through Mth.m_14036_ with bounds 0 and 1, then multiplied by the configured
     * strength. Example: X 0.6, Y 0.8 and radial 1.0 give 1.0 + 0.45 = 1.45, times 0.34 is 0.493,
     * and with strength 0.5 the amount is about 0.247.
     */
    private void applyMotionBlurUniforms() {
        if (motionBlurPass == null) {
            return;
        }

        EffectInstance effect = motionBlurPass.m_110074_();
        // Blur is forced off while the relief-only debug view is on for an improved-relief preset;
        // a null preset allows blur.
        boolean enabled = NanovisionConfig.nanovisionMotionBlurEnabled()
            && (activePreset == null || !activePreset.usesImprovedRelief() || !NanovisionConfig.thermalGeometryReliefDebugOnly());
        float configuredStrength = enabled ? (float) NanovisionConfig.nanovisionMotionBlurStrength() : 0.0F;
        float motionMagnitude = (float) Math.sqrt(
            smoothedMotionX * smoothedMotionX
                + smoothedMotionY * smoothedMotionY
        ) + smoothedRadialMotion * 0.45F;
        float amount = Mth.m_14036_(motionMagnitude * 0.34F, 0.0F, 1.0F) * configuredStrength;
        // Stored before the uniforms are set so processV3Frame can pick between the blur pass and
        // a plain blit this frame.
        currentMotionBlurAmount = amount;
        setVec2Uniform(effect, "MotionDirectionPx", smoothedMotionX, smoothedMotionY);
        setUniform(effect, "RadialMotionPx", smoothedRadialMotion);
        setUniform(effect, "MotionAmount", amount);
    }

    /**
     * Applied to whichever composite shader the chain uses; setUniform skips names whose lookup
     * returns null.
     */
    private static void applyActivationUniforms(EffectInstance effect) {
        setUniform(effect, "ActivationFlash", NanovisionActivationOverlay.thermalFlashIntensity());
        setUniform(effect, "ActivationWorldFlashStrength", (float) NanovisionConfig.nanovisionActivationWorldFlashStrength());
    }

    /**
     * Sent every frame with no signature check. The extract pass gets Direction (1,0) and the
     * vertical diffuse pass (0,1), and the two geometry diffuse passes likewise; unlike the
     * classic composite, this one gets no ThermalPresetMode, OuterGlowRatio or
     * EncodedHeightRangePx.
     */
    private void applyCinematicUniforms() {
        if (heatExtractPass == null || diffuseVerticalPass == null
            || cinematicGeometryPass == null
            || cinematicGeometryHorizontalPass == null
            || cinematicGeometryVerticalPass == null
            || compositePass == null) {
            return;
        }

        ThermalMarkerQuality quality = NanovisionConfig.thermalMarkerQuality();
        setUniform(heatExtractPass.m_110074_(), "HeatPower", (float) NanovisionConfig.thermalMarkerHeatPower());
        configureDiffusionPass(heatExtractPass.m_110074_(), quality, 1.0F, 0.0F);
        configureDiffusionPass(diffuseVerticalPass.m_110074_(), quality, 0.0F, 1.0F);
        EffectInstance geometry = cinematicGeometryPass.m_110074_();
        setUniform(geometry, "EncodedHeightRangePx", ThermalScreenProjection.encodedHeightRangePx(activePreset));
        setIntUniform(geometry, "ThermalQuality", quality.shaderQuality());
        configureCinematicGeometryPass(cinematicGeometryHorizontalPass.m_110074_(), quality, 1.0F, 0.0F);
        configureCinematicGeometryPass(cinematicGeometryVerticalPass.m_110074_(), quality, 0.0F, 1.0F);

        EffectInstance composite = compositePass.m_110074_();
        setIntUniform(composite, "NanovisionMode", NanovisionController.getMode().ordinal());
        setUniform(composite, "InnerStrength", (float) NanovisionConfig.thermalMarkerInnerStrength());
        setUniform(composite, "ThermalModelOpacity", (float) NanovisionConfig.thermalMarkerModelOpacity());
        setUniform(composite, "HotBlockOpacity", (float) NanovisionConfig.thermalHotBlockOpacity());
        setUniform(composite, "OuterGlowStrength", (float) NanovisionConfig.thermalMarkerOuterGlowStrength());
        setUniform(composite, "GlowStrengthMultiplier", quality.glowStrengthMultiplier());
        setUniform(composite, "BandingStrength", (float) NanovisionConfig.thermalMarkerBandingStrength());
        setUniform(composite, "WarmGreenWidth", (float) NanovisionConfig.thermalWarmGreenWidth());
        setUniform(composite, "WarmRedWidth", (float) NanovisionConfig.thermalWarmRedWidth());
        setUniform(composite, "WarmPinkWidth", (float) NanovisionConfig.thermalWarmPinkWidth());
        setUniform(composite, "WarmWhiteWidth", (float) NanovisionConfig.thermalWarmWhiteWidth());
        setUniform(composite, "ScanlineStrength", (float) NanovisionConfig.thermalScanlineStrength());
        setUniform(composite, "ScanlineSpacingPx", (float) NanovisionConfig.thermalScanlineSpacingPx());
        setUniform(composite, "ScanlineSharpness", (float) NanovisionConfig.thermalScanlineSharpness());
        setUniform(composite, "ScanlineIrregularityPx", (float) NanovisionConfig.thermalScanlineIrregularityPx());
        setUniform(composite, "ScanlinePaletteShift", (float) NanovisionConfig.thermalScanlinePaletteShift());
        setUniform(composite, "ScanlineBreakup", (float) NanovisionConfig.thermalScanlineBreakup());
        setUniform(composite, "ScanlineWhiteHotSuppression", (float) NanovisionConfig.thermalScanlineWhiteHotSuppression());
        setIntUniform(composite, "DebugRawMarker", NanovisionController.isDebugMarkerMode() ? 1 : 0);
        setIntUniform(composite, "DebugDetectedMask", NanovisionConfig.thermalMarkerDebugShowDetectedMask() ? 1 : 0);
        setIntUniform(composite, "DebugDistance", NanovisionController.isDebugDistanceMode() ? 1 : 0);
        setIntUniform(composite, "DisablePalette", NanovisionConfig.thermalMarkerDebugDisablePalette() ? 1 : 0);
        setIntUniform(composite, "DisableGlow", NanovisionConfig.thermalMarkerDebugDisableGlow() ? 1 : 0);
        setIntUniform(composite, "DebugPassthrough", NanovisionConfig.nanovisionDebugPostPassthrough() ? 1 : 0);
        setIntUniform(composite, "DebugOpaqueGrayOnly", NanovisionConfig.nanovisionDebugOpaqueGrayOnly() ? 1 : 0);
    }

    /**
     * Shared by both cinematic geometry diffuse passes, which differ only in Direction;
     * EdgeWidthRatio takes the marker inner-radius ratio from config.
     */
    private static void configureCinematicGeometryPass(EffectInstance effect, ThermalMarkerQuality quality,
                                                      float directionX, float directionY) {
        setVec2Uniform(effect, "Direction", directionX, directionY);
        setUniform(effect, "EncodedHeightRangePx", ThermalScreenProjection.encodedHeightRangePx());
        setUniform(effect, "EdgeWidthRatio", (float) NanovisionConfig.thermalMarkerInnerRadiusRatio());
        setUniform(effect, "OuterGlowRatio", (float) NanovisionConfig.thermalMarkerOuterGlowRatio());
        setUniform(effect, "GlowRadiusMultiplier", quality.glowRadiusMultiplier());
        setIntUniform(effect, "ThermalQuality", quality.shaderQuality());
    }

    /**
     * Used for the extract and diffusion passes in both layouts; Direction chooses the axis and
     * the quality supplies strength and tap spacing.
     */
    private static void configureDiffusionPass(EffectInstance effect, ThermalMarkerQuality quality,
                                               float directionX, float directionY) {
        setVec2Uniform(effect, "Direction", directionX, directionY);
        setIntUniform(effect, "ThermalQuality", quality.shaderQuality());
        setUniform(effect, "DiffusionStrength", quality.diffusionStrength());
        setUniform(effect, "TapSpacing", quality.diffusionTapSpacing());
    }

    /**
     * Classic glow pass settings; this class calls it only with Direction (1,0).
     */
    private static void configureGlowPass(EffectInstance effect, ThermalMarkerQuality quality,
                                          float directionX, float directionY) {
        setVec2Uniform(effect, "Direction", directionX, directionY);
        setUniform(effect, "EncodedHeightRangePx", ThermalScreenProjection.encodedHeightRangePx());
        setUniform(effect, "OuterGlowRatio", (float) NanovisionConfig.thermalMarkerOuterGlowRatio());
        setUniform(effect, "GlowRadiusMultiplier", quality.glowRadiusMultiplier());
        setIntUniform(effect, "ThermalQuality", quality.shaderQuality());
    }

    /**
     * Looks the uniform up and sets it only when the lookup is non-null, so one helper serves
     * shaders that declare different uniform sets.
     */
    private static void setUniform(EffectInstance effect, String name, float value) {
        if (effect.m_108952_(name) != null) {
            effect.m_108952_(name).m_5985_(value);
        }
    }

    /**
     * Integer variant, used for 0 or 1 flags and enum ordinals.
     */
    private static void setIntUniform(EffectInstance effect, String name, int value) {
        if (effect.m_108952_(name) != null) {
            effect.m_108952_(name).m_142617_(value);
        }
    }

    /**
     * Two-float variant, used for Direction and MotionDirectionPx.
     */
    private static void setVec2Uniform(EffectInstance effect, String name, float x, float y) {
        if (effect.m_108952_(name) != null) {
            effect.m_108952_(name).m_7971_(x, y);
        }
    }

    /**
     * Does nothing once the chain is gone, so inactive frames after the first cost only this null
     * check.
     */
    private void closeForInactiveFrame() {
        if (chain == null) {
            return;
        }

        // Closing the chain can change the framebuffer bindings, so restore the previous ones afterwards
        int previousReadFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int previousDrawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        close();
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousReadFramebuffer);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDrawFramebuffer);
    }
}
