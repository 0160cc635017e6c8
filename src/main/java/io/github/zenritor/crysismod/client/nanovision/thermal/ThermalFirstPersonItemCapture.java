/*
 * Captures first-person held-item geometry into side buffers during the hand pass and draws it
 * once more afterwards with the thermal overlay shaders, using the matrices that were active at
 * capture time. beginFrame and beginHandPass open a capture scope; during it, wrap pairs each
 * accepted vertex consumer with a consumer from captureSource, so every vertex goes both to its
 * normal target and to a per-type BufferBuilder. Push/pop counters switch capture off for arms,
 * optics and TACZ scope passes, and the wrapSource and TACZ bridge methods route buffer sources
 * into the same path. flushDeferred later replays the buffers and restores render state, and
 * resetStorage discards everything so no capture outlives one replay or frame.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexMultiConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanogeo.NanoGeoShaderpackCompatibility;
import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;
import io.github.zenritor.crysismod.client.nanovision.NanovisionState;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * One-frame capture of first-person held-item geometry, replayed afterwards as a thermal overlay.
 *
 * <p>Only render types that have a thermal capture type enter the capture set; all others stay on
 * their normal path.</p>
 */
public final class ThermalFirstPersonItemCapture {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Minimum starting capacity for each capture builder; a capture type whose own size value is
     * larger gets that value instead.
     */
    private static final int BUFFER_SIZE = 32_768;

    /**
     * One builder per capture render type, added lazily by wrap; insertion order fixes the order
     * in which hasVertices and discard visit them.
     */
    private static final Map<RenderType, BufferBuilder> FIXED_BUFFERS = new LinkedHashMap<>();
    /**
     * Keys of unsupported types already logged, so each distinct type is reported once, up to
     * twelve.
     */
    private static final Set<String> LOGGED_UNSUPPORTED_TYPES = new LinkedHashSet<>();

    /**
     * Catches capture types with no entry in FIXED_BUFFERS; resetStorage replaces it and rebuilds
     * captureSource around the new instance.
     */
    private static BufferBuilder fallbackBuffer = new BufferBuilder(BUFFER_SIZE);
    private static MultiBufferSource.BufferSource captureSource =
            createSource(FIXED_BUFFERS, fallbackBuffer);

    /**
     * True only between a successful beginHandPass and endHandPass or resetStorage; every wrap and
     * push method is a no-op while it is false.
     */
    private static boolean handPassActive;
    /**
     * Reentry guard: while wrap is fetching its thermal consumer, any nested wrap call returns the
     * original consumer unwrapped.
     */
    private static boolean wrapping;
    /**
     * Nesting counters; any counter above zero makes currentChannel return NONE, so nested pushes
     * and pops must balance before capture resumes.
     */
    private static int suppressionDepth;
    private static int taczScopeRenderDepth;
    private static int scopeBodyCaptureDepth;
    private static int sourceDelegationDepth;
    /**
     * Set by the first accepted consumer and cleared only by flushDeferred or resetStorage; while
     * set, the captured matrices are kept.
     */
    private static boolean pending;
    private static Matrix4f handProjection;
    private static Matrix4f handModelView;
    /**
     * Cache for wrapSource: the same delegate keeps getting the same wrapper until the delegate
     * changes or storage is reset.
     */
    private static MultiBufferSource.BufferSource lastDelegate;
    private static MultiBufferSource.BufferSource lastWrapper;
    /**
     * One-shot flags, so each informational or warning message appears at most once per session.
     */
    private static boolean loggedScope;
    private static boolean loggedAccepted;
    private static boolean loggedCapture;
    private static boolean loggedReplay;
    private static boolean loggedNativeProjection;
    private static boolean loggedCanonicalProjection;
    private static boolean loggedShaderOffRendererBridge;
    private static boolean loggedImmediateTaczGunBridge;
    private static boolean loggedScopeBodyCapture;
    private static boolean warnedReplayFailure;
    /**
     * Scope-body passes counted since the last frame start, reported only by the debug
     * diagnostics.
     */
    private static int debugScopeBodyPasses;
    private static long lastScopeDiagnosticNanos;

    private ThermalFirstPersonItemCapture() {
    }

    /**
     * Resets the per-frame counters; a capture still pending from an earlier frame that was never
     * flushed is discarded here.
     */
    public static void beginFrame() {
        RenderSystem.assertOnRenderThread();
        handPassActive = false;
        wrapping = false;
        suppressionDepth = 0;
        taczScopeRenderDepth = 0;
        scopeBodyCaptureDepth = 0;
        sourceDelegationDepth = 0;
        debugScopeBodyPasses = 0;
        if (pending) {
            resetStorage();
        }
    }

    /** Enable geometry capture only for the owner's normal first-person hand pass. */
    public static void beginHandPass(Minecraft minecraft) {
        RenderSystem.assertOnRenderThread();
        handPassActive = canCapture(minecraft);
        suppressionDepth = 0;
        taczScopeRenderDepth = 0;
        scopeBodyCaptureDepth = 0;
        if (handPassActive && !loggedScope) {
            loggedScope = true;
            LOGGER.info("[CrysisMod][Nanovision][HeldItemGeometry] renderer-owned item capture scope active");
        }
    }

    /**
     * Closes the scope but keeps the pending buffers and matrices for flushDeferred.
     */
    public static void endHandPass() {
        RenderSystem.assertOnRenderThread();
        handPassActive = false;
        suppressionDepth = 0;
        taczScopeRenderDepth = 0;
        scopeBodyCaptureDepth = 0;
        if (pending && !loggedCapture) {
            loggedCapture = true;
            LOGGER.info("[CrysisMod][Nanovision] captured isolated first-person item overlay geometry");
        }
    }

    /**
     * Counts only inside an active hand pass; the pop clamps at zero, so an unmatched pop cannot
     * drive the counter negative.
     */
    public static void pushArmSuppression() {
        if (handPassActive) suppressionDepth++;
    }

    public static void popArmSuppression() {
        if (suppressionDepth > 0) suppressionDepth--;
    }

    /** Suppresses capture while optics are being rendered. */
    public static void pushOpticsSuppression() {
        if (handPassActive) suppressionDepth++;
    }

    public static void popOpticsSuppression() {
        if (suppressionDepth > 0) suppressionDepth--;
    }

    /** Suppresses capture while a nested TACZ scope render is running. */
    public static void pushTaczScopeRender() {
        if (handPassActive) taczScopeRenderDepth++;
    }

    public static void popTaczScopeRender() {
        if (taczScopeRenderDepth > 0) taczScopeRenderDepth--;
    }

    /** Marks a TACZ scope-body stencil pass; deferred capture is suppressed while it runs. */
    public static void pushScopeBodyStencilCapture() {
        if (handPassActive) {
            scopeBodyCaptureDepth++;
            debugScopeBodyPasses++;
            if (!loggedScopeBodyCapture) {
                loggedScopeBodyCapture = true;
                LOGGER.info("[CrysisMod][Nanovision] routing TACZ scope housing through its native ocular-stencil pass");
            }
        }
    }

    public static void popScopeBodyStencilCapture() {
        if (scopeBodyCaptureDepth > 0) scopeBodyCaptureDepth--;
    }

    /**
     * Uses the channel derived from the suppression counters, so calls inside any suppressed
     * section pass through untouched.
     */
    public static VertexConsumer wrap(RenderType originalType, VertexConsumer originalConsumer) {
        return wrap(currentChannel(), originalType, originalConsumer);
    }

    /** Wraps a consumer for an explicitly given capture channel. */
    static VertexConsumer wrap(
            CaptureChannel channel, RenderType originalType, VertexConsumer originalConsumer) {
        // Passes through when capture is off, suppressed, already inside wrap, or there is no
        // consumer to duplicate.
        if (!handPassActive || channel == CaptureChannel.NONE
                || wrapping || originalConsumer == null) return originalConsumer;

        RenderType captureType = ThermalFirstPersonItemRenderTypes.capture(originalType);
        // Only the DEFAULT channel reports unsupported types, so explicit callers using other
        // channels do not fill the log.
        if (captureType == null) {
            if (channel == CaptureChannel.DEFAULT) logUnsupported(originalType, originalConsumer);
            return originalConsumer;
        }

        wrapping = true;
        try {
            // The builder must exist before the source is asked for this type, so the type gets
            // its own buffer instead of the shared fallback.
            FIXED_BUFFERS.computeIfAbsent(
                    captureType,
                    ignored -> new BufferBuilder(Math.max(BUFFER_SIZE, captureType.m_110507_())));
            VertexConsumer thermalConsumer = captureSource.m_6299_(captureType);
            // Called after the thermal consumer is obtained; only the first accepted consumer of a
            // capture records the matrices.
            beginPendingCapture();
            if (!loggedAccepted) {
                loggedAccepted = true;
                LOGGER.info(
                        "[CrysisMod][Nanovision][HeldItemGeometry] accepted renderType={} format={} consumer={}",
                        originalType, originalType.m_110508_(), originalConsumer.getClass().getName());
            }
            // The combined consumer feeds each vertex both to the original consumer and to the
            // capture buffer, so the real item still renders normally.
            return VertexMultiConsumer.m_86168_(originalConsumer, thermalConsumer);
        } finally {
            wrapping = false;
        }
    }

    /** Leaves backend consumers unwrapped while a source delegation is in progress. */
    public static VertexConsumer wrapBackend(RenderType type, VertexConsumer consumer) {
        // While a delegation opened by beginSourceDelegation is running, backend consumers are
        // returned as-is rather than wrapped again.
        return sourceDelegationDepth > 0 ? consumer : wrap(type, consumer);
    }

    static void beginSourceDelegation() {
        sourceDelegationDepth++;
    }

    static void endSourceDelegation() {
        if (sourceDelegationDepth > 0) sourceDelegationDepth--;
    }

    /**
     * Wraps a buffer source so consumers fetched directly from it are captured too. The same
     * wrapper is reused while the delegate stays the same.
     */
    public static MultiBufferSource.BufferSource wrapSource(MultiBufferSource.BufferSource original) {
        // An already capturing source is returned unchanged, which keeps a source from being
        // wrapped twice.
        if (!handPassActive || original == null
                || original instanceof ThermalCapturingBufferSource) return original;
        if (lastDelegate != original || lastWrapper == null) {
            lastDelegate = original;
            lastWrapper = new ThermalCapturingBufferSource(original, CaptureChannel.DEFAULT);
        }
        return lastWrapper;
    }

    /** Bridges a TACZ attachment buffer source when no shaderpack is active. */
    public static MultiBufferSource.BufferSource wrapTaczAttachmentSource(
            MultiBufferSource.BufferSource original) {
        // Wraps only when no shaderpack is active, a hand pass is running, the source exists and
        // the channel is not NONE; otherwise returns the original.
        return !NanoGeoShaderpackCompatibility.isShaderPackActive() && handPassActive && original != null
                ? (currentChannel() == CaptureChannel.NONE ? original
                : wrapShaderOffRendererSource(original))
                : original;
    }

    /** Select the matching item-pipeline type for one immediate TACZ scope-body pass. */
    public static RenderType prepareTaczScopeBodyThermalPass(RenderType originalType) {
        return prepareImmediateTaczThermalPass(originalType);
    }

    static RenderType prepareImmediateTaczGunThermalPass(RenderType originalType) {
        return prepareImmediateTaczThermalPass(originalType);
    }

    /**
     * Returns null when no hand pass is active, the type is null or it has no capture type;
     * otherwise it prepares the inline overlay shaders on the main render target before returning
     * the thermal type. Suppression counters are not consulted here.
     */
    private static RenderType prepareImmediateTaczThermalPass(RenderType originalType) {
        if (!handPassActive || originalType == null) return null;
        RenderType thermalType = ThermalFirstPersonItemRenderTypes.capture(originalType);
        if (thermalType == null) return null;
        ThermalFirstPersonItemShaders.prepareInlineGeometryOverlay(
                Minecraft.m_91087_().m_91385_());
        return thermalType;
    }

    /**
     * Without a shaderpack, a TACZ {@code BedrockGunModel} gets an immediate thermal buffer
     * source; any other model goes through the shader-off renderer bridge.
     */
    public static MultiBufferSource.BufferSource wrapShaderOffTaczBedrockModelSource(
            MultiBufferSource.BufferSource original, Object model) {
        // Unlike wrapTaczAttachmentSource, this does not test handPassActive itself; the fallback
        // through wrapSource still returns the original outside a hand pass.
        if (NanoGeoShaderpackCompatibility.isShaderPackActive()
                || currentChannel() == CaptureChannel.NONE || original == null) {
            return original;
        }

        // The model class is matched by its fully qualified name, so no reference to that class is
        // needed at compile time.
        if (model != null && "com.tacz.guns.client.model.BedrockGunModel".equals(
                model.getClass().getName())) {
            if (!loggedImmediateTaczGunBridge) {
                loggedImmediateTaczGunBridge = true;
                LOGGER.info("[CrysisMod][Nanovision] rendering TACZ parent gun thermal geometry inline before deferred replay");
            }
            return new ThermalImmediateTaczGunBufferSource(original);
        }
        return wrapShaderOffRendererSource(original);
    }

    /** Wraps the renderer buffer source for capture, but only when no shaderpack is active. */
    public static MultiBufferSource.BufferSource wrapShaderOffRendererSource(
            MultiBufferSource.BufferSource original) {
        if (NanoGeoShaderpackCompatibility.isShaderPackActive()
                || currentChannel() == CaptureChannel.NONE) {
            return original;
        }
        MultiBufferSource.BufferSource wrapped = wrapSource(original);
        // The log fires only once a real wrapper was returned, not when wrapSource passed the
        // original through.
        if (wrapped != original && !loggedShaderOffRendererBridge) {
            loggedShaderOffRendererBridge = true;
            LOGGER.info(
                    "[CrysisMod][Nanovision][HeldItemGeometry] bridged final shader-off renderer source for held-item geometry class={}",
                    original.getClass().getName());
        }
        return wrapped;
    }

    public static boolean hasPending() {
        return pending;
    }

    /** Keeps shared source-mask data alive across deferred capture/replay boundaries. */
    public static boolean shouldPreserveArmMasks() {
        // True for the whole span from the start of the hand pass until the capture is replayed or
        // dropped.
        return handPassActive || pending;
    }

    /**
     * Returns true only when captured geometry was actually drawn; every path that reaches the
     * replay setup ends in resetStorage through the finally block.
     */
    public static boolean flushDeferred() {
        RenderSystem.assertOnRenderThread();
        if (!pending || handProjection == null || handModelView == null) return false;
        // A scope that wrapped consumers but received no vertices is dropped without touching
        // render state.
        if (!hasSubmittedVertices()) {
            resetStorage();
            return false;
        }

        // Take the captured matrices before changing global state.
        Matrix4f projection = handProjection;
        Matrix4f modelView = handModelView;
        // Clearing the pending flag and matrices before drawing means a failing replay cannot be
        // retried with the same buffers.
        pending = false;
        handProjection = null;
        handModelView = null;

        Minecraft minecraft = Minecraft.m_91087_();
        RenderTarget destination = minecraft.m_91385_();
        if (destination == null) {
            resetStorage();
            return false;
        }

        // Framebuffer, shader, projection and model-view are saved here and restored in the
        // finally block in reverse order, so the caller's state survives even a thrown error.
        ThermalFramebufferState callerState = ThermalFramebufferState.capture();
        ShaderInstance callerShader = RenderSystem.getShader();
        RenderSystem.backupProjectionMatrix();
        PoseStack modelViewStack = RenderSystem.getModelViewStack();
        modelViewStack.m_85836_();
        try {
            // Replay draws into the main render target with the captured projection and
            // model-view, so the overlay lands where the item was drawn.
            destination.m_83947_(true);
            RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276450_);
            modelViewStack.m_85850_().m_252922_().set(modelView);
            RenderSystem.applyModelViewMatrix();
            ThermalFirstPersonItemShaders.prepareGeometryOverlay(destination);
            // Draws the captured batches with the shaders prepared just above.
            captureSource.m_109911_();
            logScopeDiagnosticsIfEnabled();
            if (!loggedReplay) {
                loggedReplay = true;
                LOGGER.info(
                        "[CrysisMod][Nanovision] rendered full held-item spectrum directly from captured geometry");
            }
            return true;
        } catch (Throwable throwable) {
            if (!warnedReplayFailure) {
                warnedReplayFailure = true;
                LOGGER.warn("[CrysisMod][Nanovision] held-item geometry overlay failed; keeping physical item", throwable);
            }
            return false;
        } finally {
            // Blend off, full color and depth writes, and depth test on are forced after the
            // replay whatever state the caller had.
            RenderSystem.setShader(() -> callerShader);
            RenderSystem.disableBlend();
            RenderSystem.colorMask(true, true, true, true);
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            modelViewStack.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.restoreProjectionMatrix();
            callerState.restore();
            resetStorage();
        }
    }

    public static void discardDeferred() {
        RenderSystem.assertOnRenderThread();
        resetStorage();
    }

    private static void logScopeDiagnosticsIfEnabled() {
        // Runs only in debug mode after at least one scope-body pass, and at most once per second
        // because of the nanosecond gap check.
        if (!NanovisionConfig.nanovisionDebug() || debugScopeBodyPasses == 0) return;
        long now = System.nanoTime();
        if (now - lastScopeDiagnosticNanos < 1_000_000_000L) return;
        lastScopeDiagnosticNanos = now;
        LOGGER.info(
                "[CrysisMod][Nanovision][ScopeDebug] directBodyPasses={} deferredTypes={} deferredVertices={} shaderpack={}",
                debugScopeBodyPasses,
                FIXED_BUFFERS.size(),
                hasVertices(fallbackBuffer, FIXED_BUFFERS),
                NanoGeoShaderpackCompatibility.isShaderPackActive());
    }

    /**
     * All three counters map to NONE; DEFAULT is returned only when none is open.
     */
    private static CaptureChannel currentChannel() {
        if (suppressionDepth > 0) return CaptureChannel.NONE;
        if (taczScopeRenderDepth > 0) return CaptureChannel.NONE;
        if (scopeBodyCaptureDepth > 0) return CaptureChannel.NONE;
        return CaptureChannel.DEFAULT;
    }

    private static void beginPendingCapture() {
        if (!pending) {
            // Matrices come from the first wrapped consumer of a capture; later consumers reuse
            // them, so all replayed geometry shares one transform.
            handProjection = captureReplayProjection();
            handModelView = new Matrix4f(RenderSystem.getModelViewMatrix());
        }
        pending = true;
    }

    private static boolean hasSubmittedVertices() {
        return hasVertices(fallbackBuffer, FIXED_BUFFERS);
    }

    private static boolean hasVertices(
            BufferBuilder fallback, Map<RenderType, BufferBuilder> buffers) {
        // The fallback builder is checked first, then each fixed builder; the first one not
        // reported empty decides.
        if (!fallback.m_231164_()) return true;
        for (BufferBuilder buffer : buffers.values()) {
            if (!buffer.m_231164_()) return true;
        }
        return false;
    }

    private static boolean canCapture(Minecraft minecraft) {
        // Requires a player, an options check on the camera setting, active nanovision, the
        // held-item config switch, available overlay shaders and at least one of the two checked
        // item stacks not being empty.
        return minecraft != null
                && minecraft.f_91074_ != null
                && minecraft.f_91066_.m_92176_().m_90612_()
                && NanovisionState.isActive(minecraft.f_91074_)
                && NanovisionConfig.thermalHeldItemsEnabled()
                && ThermalFirstPersonItemShaders.isAvailable()
                && (!minecraft.f_91074_.m_21205_().m_41619_()
                        || !minecraft.f_91074_.m_21206_().m_41619_());
    }

    private static MultiBufferSource.BufferSource createSource(
            Map<RenderType, BufferBuilder> buffers, BufferBuilder fallback) {
        return MultiBufferSource.m_109900_(buffers, fallback);
    }

    private static Matrix4f captureReplayProjection() {
        // Copied so later changes to the live projection do not alter the stored replay matrix.
        Matrix4f activeProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        if (!NanoGeoShaderpackCompatibility.isShaderPackActive()) {
            if (!loggedNativeProjection) {
                loggedNativeProjection = true;
                LOGGER.info("[CrysisMod][Nanovision][HeldItemGeometry] using exact native hand projection for shader-off replay");
            }
            return activeProjection;
        }
        if (!loggedCanonicalProjection) {
            loggedCanonicalProjection = true;
            LOGGER.info("[CrysisMod][Nanovision][HeldItemGeometry] normalizing depth projection for shaderpack replay");
        }
        // With a shaderpack active, only the depth-producing part of the projection is normalized;
        // the mutated copy is returned.
        return canonicalizeDepthProjection(activeProjection);
    }

    /** Replaces the depth column with that of a vanilla 70-degree projection, keeping the rest. */
    private static Matrix4f canonicalizeDepthProjection(Matrix4f activeProjection) {
        Minecraft minecraft = Minecraft.m_91087_();
        Matrix4f vanillaProjection = minecraft.f_91063_.m_253088_(70.0D);
        // In JOML naming these four entries form row two across all columns, the row that yields
        // clip-space z; field of view and aspect in the other rows stay as captured.
        activeProjection.m02(vanillaProjection.m02());
        activeProjection.m12(vanillaProjection.m12());
        activeProjection.m22(vanillaProjection.m22());
        activeProjection.m32(vanillaProjection.m32());
        return activeProjection;
    }

    private static void logUnsupported(RenderType type, VertexConsumer consumer) {
        // Stops after twelve distinct keys; the key joins the class name with the values logged as
        // format and mode.
        if (LOGGED_UNSUPPORTED_TYPES.size() >= 12) return;
        String key = type.getClass().getName() + '|' + type.m_110508_() + '|' + type.m_173186_();
        if (LOGGED_UNSUPPORTED_TYPES.add(key)) {
            LOGGER.info(
                    "[CrysisMod][Nanovision][HeldItemGeometry] skipped unsupported renderType={} class={} format={} mode={} consumer={}",
                    type, type.getClass().getName(), type.m_110508_(), type.m_173186_(),
                    consumer.getClass().getName());
        }
    }

    /**
     * Discards all capture data and replaces the fallback builder and source, then clears scope
     * flags, counters, matrices and the wrapper cache, returning the class to its idle state.
     */
    private static void resetStorage() {
        discard(FIXED_BUFFERS, fallbackBuffer);
        fallbackBuffer = new BufferBuilder(BUFFER_SIZE);
        captureSource = createSource(FIXED_BUFFERS, fallbackBuffer);
        handPassActive = false;
        wrapping = false;
        suppressionDepth = 0;
        taczScopeRenderDepth = 0;
        scopeBodyCaptureDepth = 0;
        sourceDelegationDepth = 0;
        debugScopeBodyPasses = 0;
        pending = false;
        handProjection = null;
        handModelView = null;
        lastDelegate = null;
        lastWrapper = null;
    }

    private static void discard(
            Map<RenderType, BufferBuilder> buffers, BufferBuilder fallback) {
        // Every fixed builder is cleaned up and the map emptied, so the next capture recreates
        // builders on demand.
        for (BufferBuilder buffer : buffers.values()) buffer.m_85730_();
        buffers.clear();
        fallback.m_85730_();
    }
}
