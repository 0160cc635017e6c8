/*
 * Times NanoVision rendering passes on the CPU and, where OpenGL timestamp queries are available,
 * on the GPU, over a bounded number of frames, then writes a text report. A start method resets
 * all static state and enters capturing. Frame hooks count frames, and begin/end pairs around each
 * section add samples. GPU timestamp pairs wait in a queue that is polled at each frame start.
 * After the target frame count or a stop request, the profiler drains that queue until it is empty
 * or five seconds pass, then builds the report, logs it, writes two files and posts a chat
 * message.
 */
package io.github.zenritor.crysismod.client.nanovision.debug;

import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanogeo.NanoGeoShaderpackCompatibility;
import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;
import io.github.zenritor.crysismod.client.nanovision.ThermalVisualPreset;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalMarkerTextureAtlas;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL33;
import org.lwjgl.opengl.GLCapabilities;
import org.slf4j.Logger;

public final class NanovisionPerformanceProfiler {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Requested frame counts are clamped into MIN_FRAMES..MAX_FRAMES, so a request of 10 captures
     * 60 frames and a request of 5000 captures 3600.
     */
    private static final int DEFAULT_FRAMES = 300;
    private static final int MIN_FRAMES = 60;
    private static final int MAX_FRAMES = 3600;
    /**
     * Five seconds in nanoseconds: how long draining waits for outstanding GPU timestamp results
     * before discarding them.
     */
    private static final long GPU_DRAIN_TIMEOUT_NANOS = 5_000_000_000L;
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Used in archived report file names, so the name holds no spaces or colons.
     */
    private static final DateTimeFormatter FILE_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    /**
     * Per-section statistics are created lazily with computeIfAbsent, so a section that never
     * records a sample does not appear in the report.
     */
    private static final EnumMap<Section, TimingStats> CPU_STATS = new EnumMap<>(Section.class);
    private static final EnumMap<Section, TimingStats> GPU_STATS = new EnumMap<>(Section.class);
    /**
     * Gaps between the starts of consecutive captured frames; the first captured frame adds no
     * sample because there is no earlier start.
     */
    private static final TimingStats FRAME_INTERVALS = new TimingStats();
    /**
     * FIFO of submitted start/end timestamp pairs whose results are not read yet; the report waits
     * until this is empty.
     */
    private static final ArrayDeque<PendingGpuQuery> PENDING_GPU_QUERIES = new ArrayDeque<>();
    /**
     * Keyed by path|entity|renderer-or-model|route; insertion order is kept, but the report sorts
     * by CPU time anyway.
     */
    private static final Map<String, MobModelLoadStats> MOB_MODEL_LOADS = new LinkedHashMap<>();

    /**
     * capturing and draining are never both true: idle is both false, capturing counts frames, and
     * draining waits for GPU results before the report is written.
     */
    private static boolean capturing;
    private static boolean draining;
    /**
     * GPU support is detected at most once per capture because start resets this flag;
     * gpuTimerFailed latches and stops further beginGpu calls for the rest of the capture.
     */
    private static boolean gpuSupportChecked;
    private static boolean gpuTimerSupported;
    private static boolean gpuTimerFailed;
    private static CaptureMode captureMode = CaptureMode.FULL_NANOVISION;
    private static int targetFrames = DEFAULT_FRAMES;
    private static int capturedFrames;
    private static int thermalSourceFrames;
    /**
     * Next 10% milestone to announce; goes past 100 once the last milestone is shown.
     */
    private static int nextProgressPercent;
    /**
     * Set only when a first-person frame began during capture, so endFirstPersonFrame counts a
     * frame only if its start was seen.
     */
    private static boolean firstPersonFramePending;
    /**
     * Zero means no earlier captured frame, so no interval is recorded yet.
     */
    private static long lastFrameStartNanos;
    /**
     * Zero until the first drain of a capture; beginDrain keeps the first value so repeated stops
     * do not extend the timeout.
     */
    private static long drainStartedNanos;
    private static ThermalVisualPreset preset;
    private static int width;
    private static int height;
    private static String gpuVendor = "unknown";
    private static String gpuRenderer = "unknown";
    private static String gpuVersion = "unknown";
    /**
     * The "none" sentinel lets markGpuFailure keep only the first failure reason of a capture.
     */
    private static String gpuFailureReason = "none";
    private static String lastReport = "No NanoVision profile has been captured yet.";

    private NanovisionPerformanceProfiler() {
    }

    public static int defaultFrames() {
        return DEFAULT_FRAMES;
    }

    public static String start(int requestedFrames) {
        return start(requestedFrames, CaptureMode.FULL_NANOVISION);
    }

    public static String startMobModels(int requestedFrames) {
        return start(requestedFrames, CaptureMode.MOB_MODELS_ONLY);
    }

    public static String startFirstPerson(int requestedFrames) {
        return start(requestedFrames, CaptureMode.FIRST_PERSON_ONLY);
    }

    /**
     * Deletes any leftover GL queries before clearing the queue so no query objects are left
     * behind, then resets every counter and flag; calling this while a capture runs discards that
     * capture. GPU support is re-detected lazily by the next beginGpu.
     */
    private static String start(int requestedFrames, CaptureMode requestedMode) {
        clearPendingQueries();
        CPU_STATS.clear();
        GPU_STATS.clear();
        FRAME_INTERVALS.clear();
        MOB_MODEL_LOADS.clear();
        captureMode = requestedMode;
        targetFrames = Math.max(MIN_FRAMES, Math.min(MAX_FRAMES, requestedFrames));
        capturedFrames = 0;
        thermalSourceFrames = 0;
        // The first progress message appears at 10% of the target.
        nextProgressPercent = 10;
        firstPersonFramePending = false;
        lastFrameStartNanos = 0L;
        preset = null;
        width = 0;
        height = 0;
        capturing = true;
        draining = false;
        gpuSupportChecked = false;
        gpuTimerSupported = false;
        gpuTimerFailed = false;
        drainStartedNanos = 0L;
        gpuFailureReason = "none";
        if (requestedMode == CaptureMode.MOB_MODELS_ONLY) {
            return "NanoVision mob-model profiler started for " + targetFrames
                    + " frames. It measures only entity thermal models and their marker batches.";
        }
        if (requestedMode == CaptureMode.FIRST_PERSON_ONLY) {
            return "NanoVision first-person profiler started for " + targetFrames
                    + " hand frames. Hold the same item still; run once with NanoVision off and once with it on.";
        }
        return "NanoVision profiler started for " + targetFrames
                + " rendered NanoVision frames. Keep NanoVision enabled until the report appears.";
    }

    /**
     * Moves a running capture straight into draining; if no GPU queries are pending,
     * finishIfDrained writes the report during this call. While already draining it just retries
     * the finish without restarting the timeout.
     */
    public static String requestStop() {
        if (!capturing && !draining) {
            return "NanoVision profiler is not running.";
        }
        capturing = false;
        draining = true;
        beginDrain();
        finishIfDrained();
        return "NanoVision profiler stopped at " + capturedFrames
                + " frames; draining asynchronous GPU queries.";
    }

    public static String status() {
        if (capturing) {
            return "NanoVision profiler: capturing " + capturedFrames + "/" + targetFrames
                    + " frames, pending GPU queries=" + PENDING_GPU_QUERIES.size() + ".";
        }
        if (draining) {
            return "NanoVision profiler: capture complete, pending GPU queries="
                    + PENDING_GPU_QUERIES.size() + ".";
        }
        // Returns the path of the latest-report file whether or not a report has ever been written
        // there.
        return "NanoVision profiler idle. Last report: "
                + Minecraft.m_91087_().f_91069_.toPath().resolve("nanovision-profile-latest.txt");
    }

    public static String lastReport() {
        return lastReport;
    }

    public static boolean isCapturing() {
        return capturing;
    }

    /**
     * Mob record calls below take effect only in this state; they skip shouldRecordSection and add
     * CPU samples directly.
     */
    public static boolean isCapturingMobModels() {
        return capturing && captureMode == CaptureMode.MOB_MODELS_ONLY;
    }

    /**
     * Adds the time both to the shared MOB_LAYER_MODEL section and to the per-model breakdown
     * under the "layer" path.
     */
    public static void recordMobLayerModel(String entityType, String modelName, String route, long cpuNanos, int vertices) {
        if (!isCapturingMobModels()) {
            return;
        }
        CPU_STATS.computeIfAbsent(Section.MOB_LAYER_MODEL, ignored -> new TimingStats()).add(cpuNanos);
        recordMobLoad("layer", entityType, modelName, route, cpuNanos, vertices);
    }

    /**
     * Uses the fixed route "full_renderer_replay" and the "compatibility" path, so compatibility
     * replays are grouped apart from layer models in the breakdown.
     */
    public static void recordMobCompatibilityReplay(String entityType, String rendererName, long cpuNanos, int vertices) {
        if (!isCapturingMobModels()) {
            return;
        }
        CPU_STATS.computeIfAbsent(Section.MOB_COMPATIBILITY_ENTITY, ignored -> new TimingStats()).add(cpuNanos);
        recordMobLoad("compatibility", entityType, rendererName, "full_renderer_replay", cpuNanos, vertices);
    }

    /**
     * Polls GPU queries on every frame, even when idle, so a drain keeps moving after capture
     * ends. In first-person mode it does nothing more, because those frames are counted by
     * beginFirstPersonFrame and endFirstPersonFrame.
     */
    public static void beginFrame(ThermalVisualPreset activePreset, int frameWidth, int frameHeight,
                                  boolean hasThermalSources) {
        pollGpuQueries();
        if (!capturing) {
            finishIfDrained();
            return;
        }
        if (captureMode == CaptureMode.FIRST_PERSON_ONLY) {
            return;
        }
        beginCapturedFrame(activePreset, frameWidth, frameHeight, hasThermalSources);
    }

    /**
     * Mirrors beginFrame for hand rendering, but reads the preset from NanovisionConfig because
     * the caller supplies none, and marks a frame as pending for endFirstPersonFrame.
     */
    public static void beginFirstPersonFrame(int frameWidth, int frameHeight, boolean thermalActive) {
        pollGpuQueries();
        if (!capturing) {
            finishIfDrained();
            return;
        }
        if (captureMode != CaptureMode.FIRST_PERSON_ONLY) {
            return;
        }
        beginCapturedFrame(NanovisionConfig.thermalVisualPreset(), frameWidth, frameHeight, thermalActive);
        firstPersonFramePending = true;
    }

    public static void endFirstPersonFrame() {
        if (!capturing || captureMode != CaptureMode.FIRST_PERSON_ONLY || !firstPersonFramePending) {
            return;
        }
        firstPersonFramePending = false;
        finishCapturedFrame();
    }

    /**
     * Records the gap since the previous captured start: starts at 1_000_000_000 and 1_016_666_667
     * ns give a 16.67 ms sample. Preset and resolution keep the last frame's values for the
     * report.
     */
    private static void beginCapturedFrame(ThermalVisualPreset activePreset, int frameWidth, int frameHeight,
                                           boolean hasThermalSources) {
        long now = System.nanoTime();
        if (lastFrameStartNanos != 0L) {
            FRAME_INTERVALS.add(now - lastFrameStartNanos);
        }
        lastFrameStartNanos = now;
        preset = activePreset;
        width = frameWidth;
        height = frameHeight;
        if (hasThermalSources) {
            thermalSourceFrames++;
        }
    }

    /**
     * In full and mob modes each call counts one frame; nothing checks that a matching beginFrame
     * ran.
     */
    public static void endFrame() {
        if (!capturing || captureMode == CaptureMode.FIRST_PERSON_ONLY) {
            return;
        }
        finishCapturedFrame();
    }

    /**
     * Reaching the target makes the same capturing-to-draining switch as requestStop, so the
     * report may be written right here if no GPU queries are pending.
     */
    private static void finishCapturedFrame() {
        capturedFrames++;
        reportProgressIfNeeded();
        if (capturedFrames >= targetFrames) {
            capturing = false;
            draining = true;
            beginDrain();
            finishIfDrained();
        }
    }

    /**
     * Zero is the "not timed" sentinel that endCpu checks, so callers can always pair the two
     * calls.
     */
    public static long beginCpu() {
        return capturing ? System.nanoTime() : 0L;
    }

    /**
     * The capture-mode section filter is applied here, at the end of the measurement, so beginCpu
     * needs no section argument.
     */
    public static void endCpu(Section section, long startedNanos) {
        if (startedNanos == 0L || !shouldRecordSection(section)) {
            return;
        }
        CPU_STATS.computeIfAbsent(section, ignored -> new TimingStats())
                .add(System.nanoTime() - startedNanos);
    }

    /**
     * Returns 0 as the "no query" sentinel, which endGpu ignores. Support is detected on the first
     * call of a capture. glIsQuery checks that the generated name became a real query object once
     * the timestamp was written; a rejection deletes it and latches the failure.
     */
    public static int beginGpu(Section section) {
        if (!capturing || !shouldRecordSection(section) || gpuTimerFailed || !ensureGpuTimerSupport()) {
            return 0;
        }
        int queryId = 0;
        try {
            queryId = GL15.glGenQueries();
            GL33.glQueryCounter(queryId, GL33.GL_TIMESTAMP);
            if (!GL15.glIsQuery(queryId)) {
                markGpuFailure("OpenGL rejected the start timestamp query.");
                deleteQuery(queryId);
                return 0;
            }
            return queryId;
        } catch (RuntimeException exception) {
            deleteQuery(queryId);
            markGpuFailure("Failed to submit the start timestamp query: " + exception.getMessage());
            LOGGER.warn("[CrysisMod][NanovisionProfile] GPU start timestamp failed", exception);
            return 0;
        }
    }

    /**
     * Writes the matching end timestamp and queues the pair under the section passed here. On
     * rejection or exception both names are deleted, so nothing half-formed is queued.
     */
    public static void endGpu(Section section, int queryId) {
        if (queryId == 0) {
            return;
        }
        int endQueryId = 0;
        try {
            endQueryId = GL15.glGenQueries();
            GL33.glQueryCounter(endQueryId, GL33.GL_TIMESTAMP);
            if (!GL15.glIsQuery(endQueryId)) {
                deleteQuery(queryId);
                deleteQuery(endQueryId);
                markGpuFailure("OpenGL rejected the end timestamp query.");
                return;
            }
            PENDING_GPU_QUERIES.addLast(new PendingGpuQuery(queryId, endQueryId, section));
        } catch (RuntimeException exception) {
            deleteQuery(queryId);
            deleteQuery(endQueryId);
            markGpuFailure("Failed to submit the end timestamp query: " + exception.getMessage());
            LOGGER.warn("[CrysisMod][NanovisionProfile] GPU end timestamp failed", exception);
        }
    }

    /**
     * Each queued pair is checked at most once per call: the loop count is taken from the size
     * first, and pairs whose results are not ready go back to the tail. Only the end query's
     * availability is checked before both results are read.
     */
    public static void pollGpuQueries() {
        // Without confirmed support, beginGpu never returns a query, so there is nothing to poll.
        if (!gpuSupportChecked || !gpuTimerSupported) {
            return;
        }
        int queriesToCheck = PENDING_GPU_QUERIES.size();
        for (int i = 0; i < queriesToCheck; i++) {
            PendingGpuQuery pending = PENDING_GPU_QUERIES.removeFirst();
            if (!GL15.glIsQuery(pending.startQueryId()) || !GL15.glIsQuery(pending.endQueryId())) {
                deleteQuery(pending.startQueryId());
                deleteQuery(pending.endQueryId());
                markGpuFailure("OpenGL invalidated a pending timestamp query.");
            } else if (GL15.glGetQueryObjecti(pending.endQueryId(), GL15.GL_QUERY_RESULT_AVAILABLE) == 0) {
                PENDING_GPU_QUERIES.addLast(pending);
            } else {
                long startedNanos = GL33.glGetQueryObjectui64(pending.startQueryId(), GL15.GL_QUERY_RESULT);
                long endedNanos = GL33.glGetQueryObjectui64(pending.endQueryId(), GL15.GL_QUERY_RESULT);
                deleteQuery(pending.startQueryId());
                deleteQuery(pending.endQueryId());
                // Timestamps are clamped so a reversed pair counts as zero; start 1_000_000 and
                // end 1_250_000 give 250_000 ns, or 0.25 ms.
                long elapsedNanos = Math.max(0L, endedNanos - startedNanos);
                GPU_STATS.computeIfAbsent(pending.section(), ignored -> new TimingStats()).add(elapsedNanos);
            }
        }
        // After five seconds of draining, the remaining queries are deleted so the report can
        // still be written with the timings already collected.
        if (draining && !PENDING_GPU_QUERIES.isEmpty() && drainStartedNanos != 0L
                && System.nanoTime() - drainStartedNanos >= GPU_DRAIN_TIMEOUT_NANOS) {
            markGpuFailure("GPU timestamp queries did not drain within 5 seconds; saved available GPU and CPU timings.");
            clearPendingQueries();
        }
        finishIfDrained();
    }

    /**
     * Requires OpenGL 3.3 or ARB_timer_query for timestamp counters. The vendor, renderer and
     * version strings are read only here, so the report shows "unknown" if no GPU section was ever
     * timed.
     */
    private static boolean ensureGpuTimerSupport() {
        if (gpuSupportChecked) {
            return gpuTimerSupported;
        }
        gpuSupportChecked = true;
        try {
            GLCapabilities capabilities = GL.getCapabilities();
            gpuTimerSupported = capabilities.OpenGL33 || capabilities.GL_ARB_timer_query;
            gpuVendor = safeGlString(GL11.GL_VENDOR);
            gpuRenderer = safeGlString(GL11.GL_RENDERER);
            gpuVersion = safeGlString(GL11.GL_VERSION);
        } catch (RuntimeException exception) {
            gpuTimerSupported = false;
            LOGGER.warn("[CrysisMod][NanovisionProfile] GPU timer query detection failed", exception);
        }
        return gpuTimerSupported;
    }

    /**
     * glGetString can return null, which becomes "unknown" so the report never prints null.
     */
    private static String safeGlString(int name) {
        String value = GL11.glGetString(name);
        return value == null ? "unknown" : value;
    }

    /**
     * Runs only when draining with an empty queue, and clears draining first so the report is
     * produced once. The latest file is overwritten each time; the archived copy is named with the
     * lowercased preset, or "unknown", plus the file timestamp. Write errors are only logged, and
     * lastReport is still updated.
     */
    private static void finishIfDrained() {
        if (!draining || !PENDING_GPU_QUERIES.isEmpty()) {
            return;
        }
        draining = false;
        lastReport = buildReport();
        LOGGER.info("\n{}", lastReport);
        Path reportPath = Minecraft.m_91087_().f_91069_.toPath().resolve("nanovision-profile-latest.txt");
        String presetName = preset == null ? "unknown" : preset.name().toLowerCase(Locale.ROOT);
        Path archivedReportPath = Minecraft.m_91087_().f_91069_.toPath().resolve(
                "nanovision-profile-" + presetName + "-" + LocalDateTime.now().format(FILE_TIME_FORMAT) + ".txt");
        try {
            Files.writeString(reportPath, lastReport, StandardCharsets.UTF_8);
            Files.writeString(archivedReportPath, lastReport, StandardCharsets.UTF_8);
        } catch (IOException exception) {
            LOGGER.warn("[CrysisMod][NanovisionProfile] failed to write report", exception);
        }
        if (Minecraft.m_91087_().f_91065_ != null) {
            Minecraft.m_91087_().f_91065_.m_93076_().m_93785_(
                    Component.m_237113_("NanoVision profile complete: " + capturedFrames
                            + " frames. Report: " + reportPath));
        }
    }

    /**
     * Announces at most one milestone per call: with a target of 300, frame 30 gives 30*100/300 =
     * 10, which shows 10% and moves the next milestone to 20. The milestone advances even when no
     * chat message can be shown.
     */
    private static void reportProgressIfNeeded() {
        if (targetFrames <= 0 || nextProgressPercent > 100) {
            return;
        }
        int progress = (int) ((long) capturedFrames * 100L / targetFrames);
        if (progress < nextProgressPercent) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91065_ != null) {
            String modeName = switch (captureMode) {
                case FULL_NANOVISION -> "NanoVision profile";
                case MOB_MODELS_ONLY -> "NanoVision mob-model profile";
                case FIRST_PERSON_ONLY -> "NanoVision first-person profile";
            };
            minecraft.f_91065_.m_93076_().m_93785_(Component.m_237113_(modeName + ": " + nextProgressPercent + "%"));
        }
        nextProgressPercent += 10;
    }

    /**
     * Header lines use fixed key=value names. The frame-interval line appears only when at least
     * two frames were captured, and FPS is 1000 divided by the mean interval, so 16.6667 ms gives
     * 60.00.
     */
    private static String buildReport() {
        StringBuilder report = new StringBuilder(4096);
        report.append("NanoVision performance profile\n");
        report.append("captured_at=").append(LocalDateTime.now().format(TIME_FORMAT)).append('\n');
        report.append("preset=").append(preset).append('\n');
        report.append("capture_mode=").append(captureMode).append('\n');
        report.append("shaderpack_active=").append(NanoGeoShaderpackCompatibility.isShaderPackActive()).append('\n');
        report.append("quality=").append(NanovisionConfig.thermalMarkerQuality()).append('\n');
        report.append("resolution=").append(width).append('x').append(height).append('\n');
        report.append("frames=").append(capturedFrames).append('\n');
        report.append("thermal_source_frames=").append(thermalSourceFrames).append('/').append(capturedFrames).append('\n');
        report.append("gpu_timer_supported=").append(gpuTimerSupported).append('\n');
        report.append("gpu_timer_backend=timestamp_pairs\n");
        report.append("gpu_timer_failed=").append(gpuTimerFailed).append('\n');
        report.append("gpu_failure_reason=").append(gpuFailureReason).append('\n');
        report.append("gpu_vendor=").append(gpuVendor).append('\n');
        report.append("gpu_renderer=").append(gpuRenderer).append('\n');
        report.append("gpu_version=").append(gpuVersion).append('\n');
        report.append("marker_atlas_pages=").append(ThermalMarkerTextureAtlas.INSTANCE.pageCount()).append('\n');
        report.append("marker_atlas_regions=").append(ThermalMarkerTextureAtlas.INSTANCE.regionCount()).append('\n');
        report.append("marker_atlas_fallback_textures=").append(ThermalMarkerTextureAtlas.INSTANCE.fallbackTextureCount()).append('\n');
        report.append("profiling_note=GPU queries are asynchronous; CPU pass timings include profiling submission overhead.\n");
        if (FRAME_INTERVALS.count() > 0) {
            double frameMs = FRAME_INTERVALS.averageMillis();
            report.append(String.format(Locale.ROOT,
                    "observed_frame_interval_ms=%.4f observed_fps=%.2f frame_p95_ms=%.4f%n",
                    frameMs,
                    frameMs > 0.0 ? 1000.0 / frameMs : 0.0,
                    FRAME_INTERVALS.percentileMillis(0.95)));
        }
        appendStats(report, "CPU", CPU_STATS);
        appendStats(report, "GPU", GPU_STATS);
        if (captureMode == CaptureMode.MOB_MODELS_ONLY) {
            appendMobModelLoads(report);
        }
        return report.toString();
    }

    /**
     * Full mode records every section. The mob and first-person modes accept only their own
     * sections, so other passes that run during those captures add nothing.
     */
    private static boolean shouldRecordSection(Section section) {
        if (captureMode == CaptureMode.MOB_MODELS_ONLY) {
            return section == Section.MARKER_BATCH
                    || section == Section.MARKER_BATCH_GPU
                    || section == Section.COMPATIBILITY_PREPARE
                    || section == Section.COMPATIBILITY_RENDER
                    || section == Section.COMPATIBILITY_GPU;
        }
        if (captureMode == CaptureMode.FIRST_PERSON_ONLY) {
            return section == Section.FIRST_PERSON_HAND_RENDER
                    || section == Section.FIRST_PERSON_HAND_RENDER_GPU
                    || section == Section.FIRST_PERSON_ITEM_DEFERRED
                    || section == Section.FIRST_PERSON_ITEM_DEFERRED_GPU
                    || section == Section.FIRST_PERSON_ARM_TOTAL
                    || section == Section.FIRST_PERSON_ARM_COMPOSITE
                    || section == Section.FIRST_PERSON_ARM_COMPOSITE_GPU;
        }
        return true;
    }

    /**
     * Calls with the same path, entity, renderer-or-model and route merge into one row.
     */
    private static void recordMobLoad(String path, String entityType, String rendererOrModel, String route,
                                      long cpuNanos, int vertices) {
        String key = path + "|" + entityType + "|" + rendererOrModel + "|" + route;
        MOB_MODEL_LOADS.computeIfAbsent(key, ignored -> new MobModelLoadStats(path, entityType, rendererOrModel, route))
                .add(cpuNanos, vertices);
    }

    /**
     * Rows are sorted by total CPU time, highest first, and at most 20 are printed; the zero-call
     * guards keep the divisions defined.
     */
    private static void appendMobModelLoads(StringBuilder report) {
        report.append("\nMob thermal-model load breakdown (top 20 by CPU)\n");
        if (MOB_MODEL_LOADS.isEmpty()) {
            report.append("no eligible mob thermal models were submitted during capture\n");
            return;
        }
        List<MobModelLoadStats> loads = new ArrayList<>(MOB_MODEL_LOADS.values());
        loads.sort(Comparator.comparingLong(MobModelLoadStats::cpuNanos).reversed());
        for (int index = 0; index < Math.min(20, loads.size()); index++) {
            MobModelLoadStats load = loads.get(index);
            report.append(String.format(Locale.ROOT,
                    "%02d path=%s entity=%s renderer_or_model=%s route=%s calls=%d cpu_total_ms=%.4f cpu_avg_call_ms=%.4f vertices=%d vertices_per_call=%.1f%n",
                    index + 1,
                    load.path,
                    load.entityType,
                    load.rendererOrModel,
                    load.route,
                    load.calls,
                    load.cpuNanos / 1_000_000.0,
                    load.calls == 0 ? 0.0 : load.cpuNanos / 1_000_000.0 / load.calls,
                    load.vertices,
                    load.calls == 0 ? 0.0 : load.vertices / (double)load.calls));
        }
    }

    /**
     * Sections are sorted by total time, highest first. avg_frame_ms divides by captured frames,
     * not calls: 600 calls totalling 30 ms over 300 frames print avg_frame_ms 0.1, avg_call_ms
     * 0.05 and calls_per_frame 2.000.
     */
    private static void appendStats(StringBuilder report, String heading, Map<Section, TimingStats> stats) {
        report.append('\n').append(heading).append(" timings\n");
        List<Map.Entry<Section, TimingStats>> entries = new ArrayList<>(stats.entrySet());
        entries.sort(Comparator.comparingDouble(entry -> -entry.getValue().sumMillis()));
        for (Map.Entry<Section, TimingStats> entry : entries) {
            TimingStats value = entry.getValue();
            report.append(String.format(Locale.ROOT,
                    "%s total_ms=%.4f avg_frame_ms=%.4f avg_call_ms=%.4f p95_call_ms=%.4f max_call_ms=%.4f calls=%d calls_per_frame=%.3f%n",
                    entry.getKey().label(),
                    value.sumMillis(),
                    capturedFrames > 0 ? value.sumMillis() / capturedFrames : 0.0,
                    value.averageMillis(),
                    value.percentileMillis(0.95),
                    value.maxMillis(),
                    value.count(),
                    capturedFrames > 0 ? value.count() / (double)capturedFrames : 0.0));
        }
    }

    /**
     * Deletes both query names of every pending pair, so the GL objects are released along with
     * the queue entries.
     */
    private static void clearPendingQueries() {
        while (!PENDING_GPU_QUERIES.isEmpty()) {
            PendingGpuQuery pending = PENDING_GPU_QUERIES.removeFirst();
            deleteQuery(pending.startQueryId());
            deleteQuery(pending.endQueryId());
        }
    }

    private static void beginDrain() {
        if (drainStartedNanos == 0L) {
            drainStartedNanos = System.nanoTime();
        }
    }

    /**
     * Latches the failure so beginGpu stops issuing queries; only the first reason is kept, and a
     * null or blank reason becomes a generic message.
     */
    private static void markGpuFailure(String reason) {
        gpuTimerFailed = true;
        if ("none".equals(gpuFailureReason)) {
            gpuFailureReason = reason == null || reason.isBlank() ? "unknown GPU timer failure" : reason;
        }
    }

    /**
     * Zero means no query was allocated. Exceptions are swallowed so cleanup of the other name in
     * a pair still runs.
     */
    private static void deleteQuery(int queryId) {
        if (queryId == 0) {
            return;
        }
        try {
            GL15.glDeleteQueries(queryId);
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Each label is the key printed at the start of a timing line in the report.
     */
    public enum Section {
        POST_TOTAL("post.total"),
        HEAT_EXTRACT("post.heat_extract"),
        HEAT_DIFFUSE_VERTICAL("post.heat_diffuse_vertical"),
        THERMAL_FIELD("post.thermal_field"),
        GLOW_HORIZONTAL("post.glow_horizontal"),
        COMPOSITE("post.composite"),
        MOTION_BLUR("post.motion_blur"),
        FRAMEBUFFER_BLIT("post.framebuffer_blit"),
        EMPTY_FIELD_CLEAR("post.empty_field_clear"),
        CINEMATIC_GEOMETRY("post.cinematic_geometry"),
        CINEMATIC_GEOMETRY_HORIZONTAL("post.cinematic_geometry_horizontal"),
        CINEMATIC_GEOMETRY_VERTICAL("post.cinematic_geometry_vertical"),
        MARKER_MODEL("marker.model_submit"),
        MARKER_TARGET_PREPARE("marker.target_prepare_cpu"),
        MARKER_TARGET_PREPARE_GPU("marker.target_prepare_gpu"),
        MARKER_BATCH("marker.batch_flush_cpu"),
        MARKER_BATCH_GPU("marker.batch_gpu"),
        COMPATIBILITY_PREPARE("marker.compatibility_prepare"),
        COMPATIBILITY_RENDER("marker.compatibility_render"),
        COMPATIBILITY_GPU("marker.compatibility_gpu"),
        HOT_BLOCK_RENDER("marker.hot_blocks_cpu"),
        HOT_BLOCK_GPU("marker.hot_blocks_gpu"),
        FIRST_PERSON_ARM_TOTAL("arm.total_cpu"),
        FIRST_PERSON_ARM_COMPOSITE("arm.composite_cpu"),
        FIRST_PERSON_ARM_COMPOSITE_GPU("arm.composite_gpu"),
        FIRST_PERSON_HAND_RENDER("first_person.hand_render_cpu"),
        FIRST_PERSON_HAND_RENDER_GPU("first_person.hand_render_gpu"),
        FIRST_PERSON_ITEM_DEFERRED("first_person.item_deferred_cpu"),
        FIRST_PERSON_ITEM_DEFERRED_GPU("first_person.item_deferred_gpu"),
        MOB_LAYER_MODEL("mob.layer_model_cpu"),
        MOB_COMPATIBILITY_ENTITY("mob.compatibility_entity_cpu");

        private final String label;

        Section(String label) {
            this.label = label;
        }

        public String label() {
            return label;
        }
    }

    private enum CaptureMode {
        FULL_NANOVISION,
        MOB_MODELS_ONLY,
        FIRST_PERSON_ONLY
    }

    /**
     * The section comes from endGpu, so the GPU sample is filed under the section named at the end
     * of the measurement.
     */
    private record PendingGpuQuery(int startQueryId, int endQueryId, Section section) {
    }

    /**
     * Running totals for one breakdown row; only cpuNanos is exposed for sorting, and the report
     * reads the other fields directly.
     */
    private static final class MobModelLoadStats {
        private final String path;
        private final String entityType;
        private final String rendererOrModel;
        private final String route;
        private long cpuNanos;
        private long vertices;
        private int calls;

        private MobModelLoadStats(String path, String entityType, String rendererOrModel, String route) {
            this.path = path;
            this.entityType = entityType;
            this.rendererOrModel = rendererOrModel;
            this.route = route;
        }

        /**
         * Negative times and vertex counts are clamped to zero, and every call increments calls.
         */
        private void add(long nanos, int submittedVertices) {
            cpuNanos += Math.max(0L, nanos);
            vertices += Math.max(0, submittedVertices);
            calls++;
        }

        private long cpuNanos() {
            return cpuNanos;
        }
    }

    /**
     * Keeps every sample so percentiles can be computed; the array starts at 256 entries and
     * doubles when full. clear keeps the capacity and only resets size, so old values past size
     * are ignored.
     */
    private static final class TimingStats {
        private long[] samples = new long[256];
        private int size;
        private long sum;
        private long max;

        private void add(long nanos) {
            long safeNanos = Math.max(0L, nanos);
            if (size >= samples.length) {
                samples = Arrays.copyOf(samples, samples.length * 2);
            }
            samples[size++] = safeNanos;
            sum += safeNanos;
            max = Math.max(max, safeNanos);
        }

        private void clear() {
            size = 0;
            sum = 0L;
            max = 0L;
        }

        private int count() {
            return size;
        }

        private double sumMillis() {
            return sum / 1_000_000.0;
        }

        private double averageMillis() {
            return size == 0 ? 0.0 : sumMillis() / size;
        }

        private double maxMillis() {
            return max / 1_000_000.0;
        }

        /**
         * Nearest-rank percentile on a sorted copy: 300 samples at 0.95 give ceil(285)-1 = index
         * 284, and one sample gives index 0. Each call sorts a fresh copy.
         */
        private double percentileMillis(double percentile) {
            if (size == 0) {
                return 0.0;
            }
            long[] sorted = Arrays.copyOf(samples, size);
            Arrays.sort(sorted);
            int index = Math.max(0, Math.min(size - 1, (int)Math.ceil(size * percentile) - 1));
            return sorted[index] / 1_000_000.0;
        }
    }
}
