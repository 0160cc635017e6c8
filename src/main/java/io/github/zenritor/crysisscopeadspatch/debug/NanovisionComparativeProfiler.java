/*
 * Measures how much frame time NanoVision adds while a shaderpack is enabled, across four phases:
 * NanoVision off, on, on with world thermal capture suppressed, and on with held-item capture
 * suppressed. Render code brackets each frame with beginFrame and endFrame and may nest
 * beginSection and endSection; each Token stamps the current phase, a System.nanoTime start and an
 * optional GPU timestamp query. CPU time is recorded at once, while GPU start/end pairs wait in
 * PENDING until poll can read them. When every phase reaches targetFrames, or stop is called,
 * collection ends, queries drain, and finishIfReady waits for the built-in profiler's report or a
 * timeout before writing and announcing the report. All state is static, and the GL calls need a
 * current OpenGL context on the calling thread.
 */
package io.github.zenritor.crysisscopeadspatch.debug;

import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanovision.NanovisionState;
import io.github.zenritor.crysismod.client.nanovision.debug.NanovisionPerformanceProfiler;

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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL33;
import org.lwjgl.opengl.GLCapabilities;
import org.slf4j.Logger;

/**
 * Compares NanoVision OFF/ON frame timings and the causal ON phases with world
 * or held-item capture suppressed. GPU timestamp queries are asynchronous:
 * comparative results are published only after the requested window has drained.
 */
public final class NanovisionComparativeProfiler {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Frame counts per phase used when none is requested; start clamps any request into the
     * MIN_FRAMES..MAX_FRAMES range.
     */
    private static final int DEFAULT_FRAMES = 300;
    private static final int MIN_FRAMES = 60;
    private static final int MAX_FRAMES = 1_800;
    /**
     * Frames skipped at the start of each phase before timing begins, so a just-toggled mode is
     * not measured while it settles.
     */
    private static final int WARMUP_FRAMES = 60;
    /**
     * Eight seconds, measured from drainStarted; it bounds both the wait for pending GPU queries
     * and the wait for the built-in profiler's report.
     */
    private static final long DRAIN_TIMEOUT_NANOS = 8_000_000_000L;
    /**
     * Formats the archive file suffix as eight digits, a dash and six digits, so archived reports
     * sort by time and differ per second.
     */
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");
    /**
     * Group 1 is a line's first non-whitespace token and group 2 is the digits and dots after the
     * first avg_frame_ms=. For example, "post.bloom calls=3 avg_frame_ms=0.125 x" yields
     * "post.bloom" and "0.125".
     */
    private static final Pattern PROFILE_LINE = Pattern.compile(
            "^(\\S+).*?avg_frame_ms=([0-9.]+).*$");

    /**
     * Phase to section to samples, filled lazily by stats(); CPU holds System.nanoTime deltas and
     * GPU holds timestamp-query deltas, both in nanoseconds.
     */
    private static final EnumMap<Phase, EnumMap<Section, TimingStats>> CPU = new EnumMap<>(Phase.class);
    private static final EnumMap<Phase, EnumMap<Section, TimingStats>> GPU = new EnumMap<>(Phase.class);
    /**
     * FIFO of submitted start/end query pairs whose results have not been read; finishIfReady will
     * not publish while it is non-empty.
     */
    private static final ArrayDeque<PendingGpuQuery> PENDING = new ArrayDeque<>();
    // Every shaderpack name seen while collecting.
    private static final Set<String> SHADERPACK_NAMES = new LinkedHashSet<>();

    /**
     * running stays true from start until the report is written; collecting becomes false earlier,
     * once all targets are met or stop is called, which begins the drain.
     */
    private static boolean running;
    private static boolean collecting;
    /**
     * gpuChecked caches the one capability check per run. gpuFailed latches, and after it beginGpu
     * returns 0, so only CPU timings are recorded.
     */
    private static boolean gpuChecked;
    private static boolean gpuSupported;
    private static boolean gpuFailed;
    private static int targetFrames = DEFAULT_FRAMES;
    /**
     * Each warmup counter rises to exactly WARMUP_FRAMES and then stops; the frame counters below
     * count only measured frames.
     */
    private static int offWarmup;
    private static int onWarmup;
    private static int noWorldWarmup;
    private static int noHeldItemWarmup;
    private static int offFrames;
    private static int onFrames;
    private static int noWorldFrames;
    private static int noHeldItemFrames;
    private static int rejectedShaderFrames;
    /**
     * Next progress milestone per phase, in percent; it starts at 10 and advances in steps of 10
     * past every milestone reached.
     */
    private static int nextOffProgress;
    private static int nextOnProgress;
    private static int nextNoWorldProgress;
    private static int nextNoHeldItemProgress;
    /**
     * Zero means no drain has begun; beginDrain sets it only once, so a later stop cannot push the
     * timeout back.
     */
    private static long drainStarted;
    /**
     * Phase that beginSection stamps on new tokens; NONE makes beginSection return null, so
     * sections outside a measured frame are dropped.
     */
    private static Phase framePhase = Phase.NONE;
    /**
     * Read by the suppress methods. It is set during causal warmup frames too, so capture is
     * already suppressed while those phases settle.
     */
    private static Phase gatePhase = Phase.NONE;
    /**
     * Snapshot of the built-in profiler's lastReport; finishIfReady treats a different value as
     * that profiler's fresh report for this run.
     */
    private static String internalReportBefore = "";
    private static boolean internalProfilerStarted;
    /**
     * Holds only the first failure reason; failGpu ignores later ones until start resets it to
     * "none".
     */
    private static String gpuFailure = "none";
    private static String gpuVendor = "unknown";
    private static String gpuRenderer = "unknown";
    private static String gpuVersion = "unknown";
    private static String lastReport = "No comparative NanoVision profile captured.";

    private NanovisionComparativeProfiler() {
    }

    /**
     * Refuses to start while running or while the built-in capture is active, then resets all
     * counters, samples and GPU state for a new run. For example, a request of 10 becomes 60, 5000
     * becomes 1800, and 300 stays 300.
     */
    public static String start(int requestedFrames) {
        if (running) return statusV3();
        if (NanovisionPerformanceProfiler.isCapturing()) {
            return "Stop the existing /crysismod nanovision_profile capture first.";
        }
        // Deletes any GL query objects left from an earlier run before PENDING is emptied, so none
        // leak.
        clearQueries();
        CPU.clear();
        GPU.clear();
        SHADERPACK_NAMES.clear();
        targetFrames = Math.max(MIN_FRAMES, Math.min(MAX_FRAMES, requestedFrames));
        offWarmup = 0;
        onWarmup = 0;
        noWorldWarmup = 0;
        noHeldItemWarmup = 0;
        offFrames = 0;
        onFrames = 0;
        noWorldFrames = 0;
        noHeldItemFrames = 0;
        rejectedShaderFrames = 0;
        nextOffProgress = 10;
        nextOnProgress = 10;
        nextNoWorldProgress = 10;
        nextNoHeldItemProgress = 10;
        drainStarted = 0L;
        framePhase = Phase.NONE;
        gatePhase = Phase.NONE;
        // Clearing gpuChecked makes the next beginGpu repeat the capability check and re-read the
        // vendor, renderer and version strings.
        gpuChecked = false;
        gpuSupported = false;
        gpuFailed = false;
        gpuFailure = "none";
        // Snapshot taken again in startInternalProfilerIfNeeded; this one matters when the
        // built-in profiler never starts, since finishIfReady then skips the comparison.
        internalReportBefore = NanovisionPerformanceProfiler.lastReport();
        internalProfilerStarted = false;
        running = true;
        collecting = true;
        // Reply built from the escaped text with targetFrames and WARMUP_FRAMES inserted.
        return "\u041f\u0440\u043e\u0444\u0438\u043b\u0438\u0440\u043e\u0432\u0449\u0438\u043a NanoVision \u0437\u0430\u043f\u0443\u0449\u0435\u043d: \u043f\u043e " + targetFrames
                + " \u043a\u0430\u0434\u0440\u043e\u0432 OFF \u0438 ON \u043f\u043e\u0441\u043b\u0435 "
                + WARMUP_FRAMES + " \u043a\u0430\u0434\u0440\u043e\u0432 \u043f\u0440\u043e\u0433\u0440\u0435\u0432\u0430. "
                + "\u041d\u0435 \u0432\u044b\u043a\u043b\u044e\u0447\u0430\u0439 \u0448\u0435\u0439\u0434\u0435\u0440\u043f\u0430\u043a; "
                + "\u0441\u043e\u0431\u0435\u0440\u0438 \u043e\u0434\u0438\u043d \u0440\u0435\u0436\u0438\u043c, \u043f\u0435\u0440\u0435\u043a\u043b\u044e\u0447\u0438 NanoVision "
                + "\u0438 \u0441\u043e\u0431\u0435\u0440\u0438 \u0432\u0442\u043e\u0440\u043e\u0439.";
    }

    /**
     * Ends collection but leaves running true so partial samples still drain and get reported;
     * finishIfReady may publish immediately when nothing is pending and the built-in profiler
     * never started.
     */
    public static String stop() {
        if (!running) return "NanoVision A/B profiler is not running.";
        collecting = false;
        framePhase = Phase.NONE;
        gatePhase = Phase.NONE;
        // Asking the built-in profiler to stop lets it publish the report that finishIfReady waits
        // for.
        if (NanovisionPerformanceProfiler.isCapturing()) NanovisionPerformanceProfiler.requestStop();
        beginDrain();
        finishIfReady();
        return "\u041f\u0440\u043e\u0444\u0438\u043b\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435 "
                + "\u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u043e; "
                + "\u0441\u043e\u0445\u0440\u0430\u043d\u044f\u044e\u0442\u0441\u044f \u0433\u043e\u0442\u043e\u0432\u044b\u0435 CPU"
                + "/GPU-\u0437\u0430\u043c\u0435\u0440\u044b.";
    }

    /**
     * Delegates to start; if running is still false afterwards, start refused, and its own message
     * is returned unchanged.
     */
    public static String startV3(int requestedFrames) {
        if (running) return statusV3();
        String result = start(requestedFrames);
        if (!running) return result;
        return "NanoVision profiler v3 started: " + targetFrames
                + " frames per phase. Collect OFF once, then enable NanoVision and leave it enabled "
                + "while FULL, NO_WORLD_CAPTURE and NO_HELD_ITEM_CAPTURE run automatically.";
    }

    /**
     * wasRunning is read first because stop changes state; a stop of an idle profiler passes
     * stop's message through.
     */
    public static String stopV3() {
        boolean wasRunning = running;
        String result = stop();
        return wasRunning ? "NanoVision profiler v3 stopped; completed samples are being saved." : result;
    }

    /**
     * Progress for OFF and ON only, including warmup and the counts of pending GPU pairs and
     * frames rejected for lacking a shaderpack.
     */
    public static String status() {
        if (!running) return "\u041f\u0440\u043e\u0444\u0438\u043b\u0438\u0440\u043e\u0432\u0449\u0438\u043a NanoVision "
                + "\u043d\u0435 \u0437\u0430\u043f\u0443\u0449\u0435\u043d. \u041f\u043e\u0441\u043b\u0435\u0434\u043d\u0438\u0439 "
                + "\u043e\u0442\u0447\u0451\u0442: " + reportPath("nanovision-compare-latest.txt");
        return "\u041f\u0440\u043e\u0444\u0438\u043b\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435: OFF "
                + offFrames + "/" + targetFrames + " (\u043f\u0440\u043e\u0433\u0440\u0435\u0432 "
                + Math.min(offWarmup, WARMUP_FRAMES) + "/" + WARMUP_FRAMES + "), ON "
                + onFrames + "/" + targetFrames + " (\u043f\u0440\u043e\u0433\u0440\u0435\u0432 "
                + Math.min(onWarmup, WARMUP_FRAMES) + "/" + WARMUP_FRAMES + "), "
                + "\u043e\u0436\u0438\u0434\u0430\u044e\u0442 GPU=" + PENDING.size()
                + ", \u043f\u0440\u043e\u043f\u0443\u0449\u0435\u043d\u043e \u0431\u0435\u0437 "
                + "\u0448\u0435\u0439\u0434\u0435\u0440\u043f\u0430\u043a\u0430=" + rejectedShaderFrames + ".";
    }

    public static boolean running() {
        return running;
    }

    /**
     * Like status but covers all four phases with English text; when idle it points to the latest
     * report file.
     */
    public static String statusV3() {
        if (!running) {
            return "NanoVision profiler v3 is not running. Latest report: "
                    + reportPath("nanovision-compare-latest.txt");
        }
        return "NanoVision profiler v3: OFF " + offFrames + "/" + targetFrames
                + " (warmup " + Math.min(offWarmup, WARMUP_FRAMES) + "/" + WARMUP_FRAMES + "), "
                + "FULL " + onFrames + "/" + targetFrames
                + " (warmup " + Math.min(onWarmup, WARMUP_FRAMES) + "/" + WARMUP_FRAMES + "), "
                + "NO_WORLD_CAPTURE " + noWorldFrames + "/" + targetFrames
                + " (warmup " + Math.min(noWorldWarmup, WARMUP_FRAMES) + "/" + WARMUP_FRAMES + "), "
                + "NO_HELD_ITEM_CAPTURE " + noHeldItemFrames + "/" + targetFrames
                + " (warmup " + Math.min(noHeldItemWarmup, WARMUP_FRAMES) + "/" + WARMUP_FRAMES + "), "
                + "pending GPU=" + PENDING.size()
                + ", rejected without shaderpack=" + rejectedShaderFrames + ".";
    }

    /**
     * Per-frame state machine. The returned token, or null for an unmeasured frame, should be
     * passed to endFrame either way. Active NanoVision frames go through ON warmup, ON
     * measurement, then the causal phases; inactive frames go through OFF warmup and OFF
     * measurement. OFF and ON are counted independently, so the user may collect either first and
     * toggle NanoVision between them.
     */
    public static Token beginFrame() {
        // Polling first resolves GPU results from earlier frames and may finish a drained run
        // before this frame is judged.
        poll();
        if (!running || !collecting) {
            framePhase = Phase.NONE;
            gatePhase = Phase.NONE;
            return null;
        }
        // The shaderpack check precedes all warmup counting, so frames without a shaderpack never
        // advance any phase, even during warmup.
        if (!ShaderpackStatus.enabled()) {
            ++rejectedShaderFrames;
            framePhase = Phase.NONE;
            gatePhase = Phase.NONE;
            return null;
        }
        // The set ignores repeats and keeps first-seen order, so the report lists each shaderpack
        // once.
        SHADERPACK_NAMES.add(ShaderpackStatus.name());
        boolean active = NanovisionState.isActive();
        if (active) {
            // Warmup frames are not timed: with WARMUP_FRAMES at 60, ON frames 1 to 60 only count
            // up and frame 61 is the first measured.
            if (onWarmup < WARMUP_FRAMES) {
                ++onWarmup;
                if (onWarmup == WARMUP_FRAMES) notifyChat("[NanoVision profiler] ON: \u043f\u0440\u043e\u0433\u0440\u0435\u0432 \u0437\u0430\u0432\u0435\u0440\u0448\u0451\u043d, "
                        + "\u043d\u0430\u0447\u0438\u043d\u0430\u0435\u0442\u0441\u044f \u0437\u0430\u043c\u0435\u0440.", ChatFormatting.AQUA);
                framePhase = Phase.NONE;
                return null;
            }
            // Once ON has its target, further active frames feed the causal phases instead of ON.
            if (onFrames >= targetFrames) return beginCausalOnFrame();
            framePhase = Phase.ON;
            gatePhase = Phase.NONE;
            // Starts the built-in profiler on the first measured ON frame, once per run, so its
            // capture overlaps the ON samples.
            startInternalProfilerIfNeeded();
        } else {
            if (offWarmup < WARMUP_FRAMES) {
                ++offWarmup;
                if (offWarmup == WARMUP_FRAMES) notifyChat("[NanoVision profiler] OFF: \u043f\u0440\u043e\u0433\u0440\u0435\u0432 \u0437\u0430\u0432\u0435\u0440\u0448\u0451\u043d, "
                        + "\u043d\u0430\u0447\u0438\u043d\u0430\u0435\u0442\u0441\u044f \u0437\u0430\u043c\u0435\u0440.", ChatFormatting.YELLOW);
                framePhase = Phase.NONE;
                return null;
            }
            // Extra OFF frames after the target are ignored until the user enables NanoVision.
            if (offFrames >= targetFrames) {
                framePhase = Phase.NONE;
                return null;
            }
            framePhase = Phase.OFF;
            gatePhase = Phase.NONE;
        }
        // beginSection reads the framePhase just assigned, so the FRAME_TOTAL token carries this
        // frame's phase.
        return beginSection(Section.FRAME_TOTAL);
    }

    /**
     * Runs NO_WORLD_CAPTURE to its target first and then NO_HELD_ITEM_CAPTURE, each with its own
     * warmup. When both are complete it returns null with both phases NONE, so further active
     * frames are neither measured nor suppressed.
     */
    private static Token beginCausalOnFrame() {
        if (noWorldFrames < targetFrames) {
            if (noWorldWarmup < WARMUP_FRAMES) {
                ++noWorldWarmup;
                if (noWorldWarmup == WARMUP_FRAMES) notifyChat("[NanoVision profiler] NO_WORLD_CAPTURE: warmup complete; measurement starts.",
                        ChatFormatting.LIGHT_PURPLE);
                framePhase = Phase.NONE;
                // Warmup sets the gate but leaves framePhase at NONE, so capture is suppressed
                // without anything being timed.
                gatePhase = Phase.ON_NO_WORLD_CAPTURE;
                return null;
            }
            framePhase = Phase.ON_NO_WORLD_CAPTURE;
            gatePhase = Phase.ON_NO_WORLD_CAPTURE;
            return beginSection(Section.FRAME_TOTAL);
        }
        if (noHeldItemFrames < targetFrames) {
            if (noHeldItemWarmup < WARMUP_FRAMES) {
                ++noHeldItemWarmup;
                if (noHeldItemWarmup == WARMUP_FRAMES) notifyChat("[NanoVision profiler] NO_HELD_ITEM_CAPTURE: warmup complete; measurement starts.",
                        ChatFormatting.GREEN);
                framePhase = Phase.NONE;
                gatePhase = Phase.ON_NO_HELD_ITEM_CAPTURE;
                return null;
            }
            framePhase = Phase.ON_NO_HELD_ITEM_CAPTURE;
            gatePhase = Phase.ON_NO_HELD_ITEM_CAPTURE;
            return beginSection(Section.FRAME_TOTAL);
        }
        framePhase = Phase.NONE;
        gatePhase = Phase.NONE;
        return null;
    }

    /**
     * Records the FRAME_TOTAL time, counts the frame for its phase and posts any progress
     * milestones. A null token skips straight to the cleanup and completion check below.
     */
    public static void endFrame(Token token) {
        if (token != null) {
            endSection(token, true);
            if (token.phase == Phase.ON) {
                ++onFrames;
                nextOnProgress = notifyProgress(Phase.ON, onFrames, nextOnProgress);
            } else if (token.phase == Phase.OFF) {
                ++offFrames;
                nextOffProgress = notifyProgress(Phase.OFF, offFrames, nextOffProgress);
            } else if (token.phase == Phase.ON_NO_WORLD_CAPTURE) {
                ++noWorldFrames;
                nextNoWorldProgress = notifyProgress(Phase.ON_NO_WORLD_CAPTURE, noWorldFrames, nextNoWorldProgress);
            } else if (token.phase == Phase.ON_NO_HELD_ITEM_CAPTURE) {
                ++noHeldItemFrames;
                nextNoHeldItemProgress = notifyProgress(Phase.ON_NO_HELD_ITEM_CAPTURE,
                        noHeldItemFrames, nextNoHeldItemProgress);
            }
        }
        // Clearing both phases ends suppression and stops later sections from being recorded until
        // the next beginFrame.
        framePhase = Phase.NONE;
        gatePhase = Phase.NONE;
        // The collecting check makes completion fire once; afterwards the built-in capture is
        // asked to stop and the drain clock starts.
        if (collecting && offFrames >= targetFrames && onFrames >= targetFrames
                && noWorldFrames >= targetFrames && noHeldItemFrames >= targetFrames) {
            collecting = false;
            if (NanovisionPerformanceProfiler.isCapturing()) NanovisionPerformanceProfiler.requestStop();
            beginDrain();
        }
        // Polling here lets a run with nothing pending finish on the same frame it completed.
        poll();
    }

    /**
     * True only between beginFrame and endFrame of a NO_WORLD_CAPTURE frame, warmup frames
     * included.
     */
    public static boolean suppressWorldThermalCapture() {
        return running && gatePhase == Phase.ON_NO_WORLD_CAPTURE;
    }

    public static boolean suppressHeldItemCapture() {
        return running && gatePhase == Phase.ON_NO_HELD_ITEM_CAPTURE;
    }

    /**
     * Issues the GPU start timestamp before reading the CPU clock; a query id of 0 means this
     * section gets only CPU timing.
     */
    public static Token beginSection(Section section) {
        if (!running || !collecting || framePhase == Phase.NONE) return null;
        int query = beginGpu();
        return new Token(section, framePhase, System.nanoTime(), query);
    }

    /**
     * With meaningful false the sample is discarded and only the start query is deleted; otherwise
     * the CPU delta, clamped to zero, is recorded and an end timestamp is queued.
     */
    public static void endSection(Token token, boolean meaningful) {
        if (token == null) return;
        if (!meaningful) {
            deleteQuery(token.startQuery);
            return;
        }
        long elapsed = Math.max(0L, System.nanoTime() - token.cpuStarted);
        stats(CPU, token.phase, token.section).add(elapsed);
        endGpu(token);
    }

    /**
     * Each call visits only the entries present at entry; unfinished pairs are re-appended at the
     * back and wait for a later call. A pair counts as ready once its end query is available. For
     * example, timestamps of 1,000,000 and 3,500,000 nanoseconds add a 2.5 ms GPU sample.
     */
    public static void poll() {
        if (gpuChecked && gpuSupported) {
            int count = PENDING.size();
            for (int index = 0; index < count; ++index) {
                PendingGpuQuery pending = PENDING.removeFirst();
                // A query id that OpenGL no longer recognises cannot be read, so the pair is
                // deleted and GPU timing is marked failed for the rest of the run.
                if (!GL15.glIsQuery(pending.startQuery) || !GL15.glIsQuery(pending.endQuery)) {
                    deleteQuery(pending.startQuery);
                    deleteQuery(pending.endQuery);
                    failGpu("OpenGL invalidated a pending timestamp.");
                    continue;
                }
                if (GL15.glGetQueryObjecti(pending.endQuery, GL15.GL_QUERY_RESULT_AVAILABLE) == GL11.GL_FALSE) {
                    PENDING.addLast(pending);
                    continue;
                }
                long start = GL33.glGetQueryObjectui64(pending.startQuery, GL15.GL_QUERY_RESULT);
                long end = GL33.glGetQueryObjectui64(pending.endQuery, GL15.GL_QUERY_RESULT);
                deleteQuery(pending.startQuery);
                deleteQuery(pending.endQuery);
                stats(GPU, pending.phase, pending.section).add(Math.max(0L, end - start));
            }
        }
        // The built-in profiler's queries are polled from here as well, so its report can appear
        // while this class waits for it.
        NanovisionPerformanceProfiler.pollGpuQueries();
        // After the timeout, still-pending pairs are dropped with their samples lost, so
        // finishIfReady is no longer blocked by PENDING.
        if (!collecting && drainStarted != 0L
                && System.nanoTime() - drainStarted >= DRAIN_TIMEOUT_NANOS && !PENDING.isEmpty()) {
            failGpu("Comparative GPU timestamps did not drain within 8 seconds.");
            clearQueries();
        }
        finishIfReady();
    }

    /**
     * The guard makes this run once per run; the snapshot is taken just before start so any later
     * change to lastReport counts as this capture's report.
     */
    private static void startInternalProfilerIfNeeded() {
        if (internalProfilerStarted) return;
        internalProfilerStarted = true;
        internalReportBefore = NanovisionPerformanceProfiler.lastReport();
        NanovisionPerformanceProfiler.start(targetFrames);
    }

    /**
     * Returns 0 when GPU timing is off, unsupported or failed; a failure partway deletes the
     * half-made query and latches gpuFailed.
     */
    private static int beginGpu() {
        if (gpuFailed || !ensureGpuSupport()) return 0;
        int query = 0;
        try {
            query = GL15.glGenQueries();
            GL33.glQueryCounter(query, GL33.GL_TIMESTAMP);
            return query;
        } catch (RuntimeException exception) {
            deleteQuery(query);
            failGpu("Failed to submit a GPU start timestamp: " + exception.getMessage());
            return 0;
        }
    }

    /**
     * A start id of 0 means no GPU timing began. On failure both ids are deleted so neither object
     * stays allocated.
     */
    private static void endGpu(Token token) {
        if (token.startQuery == 0) return;
        int endQuery = 0;
        try {
            endQuery = GL15.glGenQueries();
            GL33.glQueryCounter(endQuery, GL33.GL_TIMESTAMP);
            PENDING.addLast(new PendingGpuQuery(token.section, token.phase, token.startQuery, endQuery));
        } catch (RuntimeException exception) {
            deleteQuery(token.startQuery);
            deleteQuery(endQuery);
            failGpu("Failed to submit a GPU end timestamp: " + exception.getMessage());
        }
    }

    /**
     * Timestamp queries count as supported when the context reports OpenGL 3.3 or the
     * ARB_timer_query extension. The result is cached in gpuSupported until start clears
     * gpuChecked.
     */
    private static boolean ensureGpuSupport() {
        if (gpuChecked) return gpuSupported;
        gpuChecked = true;
        try {
            GLCapabilities capabilities = GL.getCapabilities();
            gpuSupported = capabilities.OpenGL33 || capabilities.GL_ARB_timer_query;
            gpuVendor = safeGlString(GL11.GL_VENDOR);
            gpuRenderer = safeGlString(GL11.GL_RENDERER);
            gpuVersion = safeGlString(GL11.GL_VERSION);
        } catch (RuntimeException exception) {
            gpuSupported = false;
            failGpu("GPU timestamp capability check failed: " + exception.getMessage());
        }
        return gpuSupported;
    }

    /**
     * glGetString can return null, so "unknown" keeps the report lines filled.
     */
    private static String safeGlString(int name) {
        String value = GL11.glGetString(name);
        return value == null ? "unknown" : value;
    }

    private static void beginDrain() {
        if (drainStarted == 0L) drainStarted = System.nanoTime();
    }

    /**
     * Publishes only once collection has stopped and PENDING is empty, and then only if the
     * built-in report has arrived or the drain timeout has passed. On timeout the built-in section
     * is left out rather than risk including a stale report.
     */
    private static void finishIfReady() {
        if (!running || collecting || !PENDING.isEmpty()) return;
        String internal = NanovisionPerformanceProfiler.lastReport();
        boolean internalReady = !internalProfilerStarted || !internal.equals(internalReportBefore);
        boolean timedOut = drainStarted != 0L
                && System.nanoTime() - drainStarted >= DRAIN_TIMEOUT_NANOS;
        if (!internalReady && !timedOut) return;

        // Clearing running first makes later calls return at the first guard, so the report is
        // built and written once.
        running = false;
        lastReport = buildReport(internalReady ? internal : "");
        // The latest file is overwritten on every run, while the archive name adds a per-second
        // timestamp. A write failure is only logged, and the report still reaches lastReport and
        // the log.
        Path latest = reportPath("nanovision-compare-latest.txt");
        Path archive = reportPath("nanovision-compare-"
                + LocalDateTime.now().format(FILE_TIME) + ".txt");
        try {
            Files.writeString(latest, lastReport, StandardCharsets.UTF_8);
            Files.writeString(archive, lastReport, StandardCharsets.UTF_8);
        } catch (IOException exception) {
            LOGGER.warn("[CrysisScopeFix][NanoVisionAB] failed to write report", exception);
        }
        LOGGER.info("\n{}", lastReport);
        // The three announcement lines are sent only when f_91065_ is non-null.
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91065_ != null) {
            minecraft.f_91065_.m_93076_().m_93785_(
                    Component.m_237113_("[NanoVision profiler] \u041e\u0442\u0447\u0451\u0442 \u0441\u043e\u0445\u0440\u0430\u043d\u0451\u043d: "
                            + latest).m_130940_(ChatFormatting.GREEN));
            minecraft.f_91065_.m_93076_().m_93785_(
                    Component.m_237113_(completionSummary()).m_130940_(ChatFormatting.GREEN));
            minecraft.f_91065_.m_93076_().m_93785_(
                    Component.m_237113_(causalCompletionSummary()).m_130940_(ChatFormatting.GREEN));
        }
    }

    /**
     * Posts one message for every milestone the count has crossed and returns the next one; 110
     * means all are done. For example, with targetFrames 65, the 10% milestone needs ceil(6.5) = 7
     * frames.
     */
    private static int notifyProgress(Phase phase, int frames, int nextPercent) {
        if (phase == Phase.ON_NO_WORLD_CAPTURE || phase == Phase.ON_NO_HELD_ITEM_CAPTURE) {
            return notifyCausalProgress(phase, frames, nextPercent);
        }
        int percent = nextPercent;
        while (percent <= 100 && frames >= (int) Math.ceil(targetFrames * percent / 100.0)) {
            String mode = phase == Phase.ON ? "ON" : "OFF";
            ChatFormatting color = phase == Phase.ON ? ChatFormatting.AQUA : ChatFormatting.YELLOW;
            String suffix = percent == 100
                    ? phase == Phase.ON
                    ? " \u0413\u043e\u0442\u043e\u0432\u043e; \u0435\u0441\u043b\u0438 OFF \u0435\u0449\u0451 \u043d\u0435 \u0437\u0430\u0432\u0435\u0440\u0448\u0451\u043d "
                    + "\u2014 \u0432\u044b\u043a\u043b\u044e\u0447\u0438 NanoVision."
                    : " \u0413\u043e\u0442\u043e\u0432\u043e; \u0435\u0441\u043b\u0438 ON \u0435\u0449\u0451 \u043d\u0435 \u0437\u0430\u0432\u0435\u0440\u0448\u0451\u043d "
                    + "\u2014 \u0432\u043a\u043b\u044e\u0447\u0438 NanoVision."
                    : "";
            notifyChat("[NanoVision profiler] " + mode + ": " + percent + "% (" + frames
                    + "/" + targetFrames + ")." + suffix, color);
            percent += 10;
        }
        return percent;
    }

    /**
     * Same milestone arithmetic as notifyProgress, with per-phase names, colours and the closing
     * suffix at 100%.
     */
    private static int notifyCausalProgress(Phase phase, int frames, int nextPercent) {
        int percent = nextPercent;
        String mode = phase == Phase.ON_NO_WORLD_CAPTURE
                ? "NO_WORLD_CAPTURE" : "NO_HELD_ITEM_CAPTURE";
        ChatFormatting color = phase == Phase.ON_NO_WORLD_CAPTURE
                ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GREEN;
        while (percent <= 100 && frames >= (int) Math.ceil(targetFrames * percent / 100.0)) {
            String suffix = percent == 100
                    ? phase == Phase.ON_NO_WORLD_CAPTURE
                    ? " Complete; switching automatically to NO_HELD_ITEM_CAPTURE."
                    : " Complete; causal ON phases are finished." : "";
            notifyChat("[NanoVision profiler] " + mode + ": " + percent + "% (" + frames
                    + "/" + targetFrames + ")." + suffix, color);
            percent += 10;
        }
        return percent;
    }

    /**
     * Silently does nothing while f_91065_ is null.
     */
    private static void notifyChat(String message, ChatFormatting color) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91065_ != null) {
            minecraft.f_91065_.m_93076_().m_93785_(Component.m_237113_(message).m_130940_(color));
        }
    }

    /**
     * Averages divide total time by measured frames. For example, OFF CPU 8.00 and ON CPU 9.25 are
     * reported as 8.00 -> 9.25 ms (+1.25).
     */
    private static String completionSummary() {
        double offCpu = get(CPU, Phase.OFF, Section.FRAME_TOTAL).averagePerFrameMillis(offFrames);
        double onCpu = get(CPU, Phase.ON, Section.FRAME_TOTAL).averagePerFrameMillis(onFrames);
        double offGpu = get(GPU, Phase.OFF, Section.FRAME_TOTAL).averagePerFrameMillis(offFrames);
        double onGpu = get(GPU, Phase.ON, Section.FRAME_TOTAL).averagePerFrameMillis(onFrames);
        return String.format(Locale.ROOT,
                "[NanoVision profiler] \u0413\u043e\u0442\u043e\u0432\u043e: CPU %.2f -> %.2f ms "
                        + "(%+.2f), GPU %.2f -> %.2f ms (%+.2f).",
                offCpu, onCpu, onCpu - offCpu, offGpu, onGpu, onGpu - offGpu);
    }

    /**
     * Each saving is full ON minus the bypass phase, so a positive number means suppressing that
     * capture lowered the frame time.
     */
    private static String causalCompletionSummary() {
        double fullCpu = average(CPU, Phase.ON, Section.FRAME_TOTAL, onFrames);
        double noWorldCpu = average(CPU, Phase.ON_NO_WORLD_CAPTURE, Section.FRAME_TOTAL, noWorldFrames);
        double noItemCpu = average(CPU, Phase.ON_NO_HELD_ITEM_CAPTURE, Section.FRAME_TOTAL, noHeldItemFrames);
        double fullGpu = average(GPU, Phase.ON, Section.FRAME_TOTAL, onFrames);
        double noWorldGpu = average(GPU, Phase.ON_NO_WORLD_CAPTURE, Section.FRAME_TOTAL, noWorldFrames);
        double noItemGpu = average(GPU, Phase.ON_NO_HELD_ITEM_CAPTURE, Section.FRAME_TOTAL, noHeldItemFrames);
        return String.format(Locale.ROOT, "[NanoVision profiler] Causal savings: world CPU %+.2f / GPU %+.2f ms; held-item CPU %+.2f / GPU %+.2f ms.",
                fullCpu - noWorldCpu, fullGpu - noWorldGpu,
                fullCpu - noItemCpu, fullGpu - noItemGpu);
    }

    /**
     * Lays out key=value run metadata first, then OFF/ON tables, causal tables and the bottleneck
     * summary, and last the built-in report when one is given. The capacity of 12,000 is only an
     * initial size.
     */
    private static String buildReport(String internalReport) {
        StringBuilder report = new StringBuilder(12_000);
        report.append("NanoVision shaderpack causal performance profile v3\n");
        report.append("shaderpacks=").append(SHADERPACK_NAMES.isEmpty()
                ? "unresolved" : String.join(" | ", SHADERPACK_NAMES)).append('\n');
        report.append("resolution=").append(Minecraft.m_91087_().m_91385_().f_83915_)
                .append('x').append(Minecraft.m_91087_().m_91385_().f_83916_).append('\n');
        report.append("target_frames_per_state=").append(targetFrames).append('\n');
        report.append("off_frames=").append(offFrames).append('\n');
        report.append("on_frames=").append(onFrames).append('\n');
        report.append("on_no_world_capture_frames=").append(noWorldFrames).append('\n');
        report.append("on_no_held_item_capture_frames=").append(noHeldItemFrames).append('\n');
        report.append("warmup_frames_per_state=").append(WARMUP_FRAMES).append('\n');
        report.append("rejected_shader_off_frames=").append(rejectedShaderFrames).append('\n');
        report.append("gpu_timer_supported=").append(gpuSupported).append('\n');
        report.append("gpu_timer_failed=").append(gpuFailed).append('\n');
        report.append("gpu_failure=").append(gpuFailure).append('\n');
        report.append("gpu_vendor=").append(gpuVendor).append('\n');
        report.append("gpu_renderer=").append(gpuRenderer).append('\n');
        report.append("gpu_version=").append(gpuVersion).append('\n');
        report.append("measurement_note=Section timings overlap and must not be added together. ");
        report.append("GPU timestamps are asynchronous and do not call glFinish.\n\n");
        appendComparison(report, "CPU", CPU);
        appendComparison(report, "GPU", GPU);
        appendCausalComparison(report, "CPU", CPU);
        appendCausalComparison(report, "GPU", GPU);
        appendConclusions(report, internalReport);
        if (!internalReport.isBlank()) {
            report.append("\nDetailed built-in NanoVision post profile\n");
            report.append(internalReport);
        } else {
            report.append("\nDetailed built-in post profile was unavailable or timed out.\n");
        }
        return report.toString();
    }

    /**
     * Sections with no samples in either phase are skipped. Per-frame averages divide by measured
     * frames rather than calls, so sections run several times a frame still compare per frame. For
     * example, 600 calls totalling 150 ms over 300 frames give 0.5 ms per frame and 0.25 ms per
     * call.
     */
    private static void appendComparison(StringBuilder report, String heading,
                                         EnumMap<Phase, EnumMap<Section, TimingStats>> source) {
        report.append(heading).append(" section comparison\n");
        for (Section section : Section.values()) {
            TimingStats off = get(source, Phase.OFF, section);
            TimingStats on = get(source, Phase.ON, section);
            if (off.count == 0 && on.count == 0) continue;
            double offAverage = off.averagePerFrameMillis(offFrames);
            double onAverage = on.averagePerFrameMillis(onFrames);
            report.append(String.format(Locale.ROOT,
                    "%s off_avg_frame_ms=%.4f on_avg_frame_ms=%.4f delta_ms=%+.4f "
                            + "off_avg_call_ms=%.4f on_avg_call_ms=%.4f off_p95_ms=%.4f "
                            + "on_p95_ms=%.4f off_max_ms=%.4f on_max_ms=%.4f "
                            + "off_calls=%d on_calls=%d%n",
                    section.label, offAverage, onAverage, onAverage - offAverage,
                    off.averageMillis(), on.averageMillis(), off.percentileMillis(0.95),
                    on.percentileMillis(0.95), off.maxMillis(), on.maxMillis(),
                    off.count, on.count));
        }
        report.append('\n');
    }

    /**
     * Same per-frame rule as appendComparison. Each capture cost is the full ON average minus the
     * matching bypass average, and each bypass phase divides by its own frame count.
     */
    private static void appendCausalComparison(StringBuilder report, String heading,
                                               EnumMap<Phase, EnumMap<Section, TimingStats>> source) {
        report.append(heading).append(" causal phase comparison\n");
        for (Section section : Section.values()) {
            TimingStats full = get(source, Phase.ON, section);
            TimingStats noWorld = get(source, Phase.ON_NO_WORLD_CAPTURE, section);
            TimingStats noItem = get(source, Phase.ON_NO_HELD_ITEM_CAPTURE, section);
            if (full.count == 0 && noWorld.count == 0 && noItem.count == 0) continue;
            double fullAverage = full.averagePerFrameMillis(onFrames);
            double noWorldAverage = noWorld.averagePerFrameMillis(noWorldFrames);
            double noItemAverage = noItem.averagePerFrameMillis(noHeldItemFrames);
            report.append(String.format(Locale.ROOT,
                    "%s full_avg_frame_ms=%.4f no_world_avg_frame_ms=%.4f "
                            + "world_capture_cost_ms=%+.4f no_held_item_avg_frame_ms=%.4f "
                            + "held_item_capture_cost_ms=%+.4f full_p95_ms=%.4f "
                            + "no_world_p95_ms=%.4f no_held_item_p95_ms=%.4f "
                            + "full_calls=%d no_world_calls=%d no_held_item_calls=%d%n",
                    section.label, fullAverage, noWorldAverage, fullAverage - noWorldAverage,
                    noItemAverage, fullAverage - noItemAverage,
                    full.percentileMillis(0.95), noWorld.percentileMillis(0.95),
                    noItem.percentileMillis(0.95), full.count, noWorld.count, noItem.count));
        }
        report.append('\n');
    }

    /**
     * Compares only FRAME_TOTAL for the overall deltas; the two internal lines are added only when
     * a built-in report was captured.
     */
    private static void appendConclusions(StringBuilder report, String internalReport) {
        TimingStats offCpu = get(CPU, Phase.OFF, Section.FRAME_TOTAL);
        TimingStats onCpu = get(CPU, Phase.ON, Section.FRAME_TOTAL);
        TimingStats offGpu = get(GPU, Phase.OFF, Section.FRAME_TOTAL);
        TimingStats onGpu = get(GPU, Phase.ON, Section.FRAME_TOTAL);
        report.append("Automatic bottleneck summary\n");
        appendDelta(report, "full_frame_cpu", offCpu.averagePerFrameMillis(offFrames),
                onCpu.averagePerFrameMillis(onFrames));
        appendDelta(report, "full_frame_gpu", offGpu.averagePerFrameMillis(offFrames),
                onGpu.averagePerFrameMillis(onFrames));
        appendTopSections(report, "top_on_cpu_sections", CPU);
        appendTopSections(report, "top_on_gpu_sections", GPU);
        appendCausalSavings(report, "world_capture_cpu", CPU, Phase.ON_NO_WORLD_CAPTURE);
        appendCausalSavings(report, "world_capture_gpu", GPU, Phase.ON_NO_WORLD_CAPTURE);
        appendCausalSavings(report, "held_item_capture_cpu", CPU, Phase.ON_NO_HELD_ITEM_CAPTURE);
        appendCausalSavings(report, "held_item_capture_gpu", GPU, Phase.ON_NO_HELD_ITEM_CAPTURE);
        if (!internalReport.isBlank()) {
            report.append("top_internal_post_cpu=").append(topInternal(internalReport,
                    "CPU timings", "GPU timings")).append('\n');
            report.append("top_internal_post_gpu=").append(topInternal(internalReport,
                    "GPU timings", null)).append('\n');
        }
    }

    /**
     * Shows how much of NanoVision's added cost the bypass removes. For example, off 8, full 10
     * and bypass 9 ms give 1 ms saved out of 2 ms of overhead, a 50% share; if the overhead is not
     * positive, the share is written as 0.
     */
    private static void appendCausalSavings(StringBuilder report, String label,
                                            EnumMap<Phase, EnumMap<Section, TimingStats>> source,
                                            Phase bypassPhase) {
        double off = average(source, Phase.OFF, Section.FRAME_TOTAL, offFrames);
        double full = average(source, Phase.ON, Section.FRAME_TOTAL, onFrames);
        int bypassFrames = bypassPhase == Phase.ON_NO_WORLD_CAPTURE
                ? noWorldFrames : noHeldItemFrames;
        double bypass = average(source, bypassPhase, Section.FRAME_TOTAL, bypassFrames);
        double saved = full - bypass;
        double fullOverhead = full - off;
        double share = fullOverhead > 0.0 ? saved * 100.0 / fullOverhead : 0.0;
        report.append(String.format(Locale.ROOT,
                "%s full_ms=%.4f bypass_ms=%.4f saved_ms=%+.4f share_of_full_overhead=%+.2f%%%n",
                label, full, bypass, saved, share));
    }

    /**
     * For example, off 8 and on 10 ms give a delta of +2 and +25%; when off is 0 the percent is
     * written as 0 to avoid dividing by zero.
     */
    private static void appendDelta(StringBuilder report, String label, double off, double on) {
        double delta = on - off;
        double percent = off > 0.0 ? delta * 100.0 / off : 0.0;
        report.append(String.format(Locale.ROOT,
                "%s off_ms=%.4f on_ms=%.4f delta_ms=%+.4f delta_percent=%+.2f%%%n",
                label, off, on, delta, percent));
    }

    /**
     * Lists at most four ON-phase sections other than FRAME_TOTAL, by descending per-frame
     * average; the key is negated because comparingDouble sorts in ascending order.
     */
    private static void appendTopSections(StringBuilder report, String label,
                                          EnumMap<Phase, EnumMap<Section, TimingStats>> source) {
        List<Map.Entry<Section, TimingStats>> entries = new ArrayList<>(
                source.getOrDefault(Phase.ON, new EnumMap<>(Section.class)).entrySet());
        entries.removeIf(entry -> entry.getKey() == Section.FRAME_TOTAL);
        entries.sort(Comparator.comparingDouble(
                entry -> -entry.getValue().averagePerFrameMillis(onFrames)));
        report.append(label).append('=');
        int count = Math.min(4, entries.size());
        for (int index = 0; index < count; ++index) {
            if (index > 0) report.append(", ");
            Map.Entry<Section, TimingStats> entry = entries.get(index);
            report.append(entry.getKey().label).append(':')
                    .append(String.format(Locale.ROOT, "%.4fms/frame",
                            entry.getValue().averagePerFrameMillis(onFrames)));
        }
        report.append('\n');
    }

    /**
     * Searches the text from the start heading up to the next end heading, or to the end of the
     * text, and keeps the line with the highest avg_frame_ms. A tie keeps the first such line, and
     * the result is "unavailable" when the heading or any matching line is missing.
     */
    private static String topInternal(String report, String start, String end) {
        int startIndex = report.indexOf(start);
        if (startIndex < 0) return "unavailable";
        int endIndex = end == null ? report.length() : report.indexOf(end, startIndex + start.length());
        if (endIndex < 0) endIndex = report.length();
        String bestName = "unavailable";
        double best = -1.0;
        for (String line : report.substring(startIndex, endIndex).split("\\R")) {
            Matcher matcher = PROFILE_LINE.matcher(line);
            if (!matcher.matches()) continue;
            double value = Double.parseDouble(matcher.group(2));
            if (value > best) {
                best = value;
                bestName = matcher.group(1) + ":" + String.format(Locale.ROOT, "%.4fms", value);
            }
        }
        return bestName;
    }

    /**
     * Creates the maps and stats on first use; only the recording paths call it, so entries exist
     * only for sections that were actually timed.
     */
    private static TimingStats stats(EnumMap<Phase, EnumMap<Section, TimingStats>> source,
                                     Phase phase, Section section) {
        return source.computeIfAbsent(phase, ignored -> new EnumMap<>(Section.class))
                .computeIfAbsent(section, ignored -> new TimingStats());
    }

    /**
     * Read-only lookup that returns the shared EMPTY instead of inserting, so building the report
     * never adds entries; EMPTY never receives samples because add is reached only through
     * stats().
     */
    private static TimingStats get(EnumMap<Phase, EnumMap<Section, TimingStats>> source,
                                   Phase phase, Section section) {
        EnumMap<Section, TimingStats> phaseStats = source.get(phase);
        if (phaseStats == null) return TimingStats.EMPTY;
        return phaseStats.getOrDefault(section, TimingStats.EMPTY);
    }

    private static double average(EnumMap<Phase, EnumMap<Section, TimingStats>> source,
                                  Phase phase, Section section, int frames) {
        return get(source, phase, section).averagePerFrameMillis(frames);
    }

    /**
     * A null reason is stored as "unknown"; gpuFailed is set on every call, but the text is
     * recorded only once.
     */
    private static void failGpu(String reason) {
        gpuFailed = true;
        if ("none".equals(gpuFailure)) gpuFailure = reason == null ? "unknown" : reason;
    }

    /**
     * Deletes each queued pair's GL objects, not just the queue entries.
     */
    private static void clearQueries() {
        while (!PENDING.isEmpty()) {
            PendingGpuQuery pending = PENDING.removeFirst();
            deleteQuery(pending.startQuery);
            deleteQuery(pending.endQuery);
        }
    }

    /**
     * Id 0 marks "no query" and is skipped; runtime exceptions during deletion are swallowed so
     * cleanup never interrupts a frame.
     */
    private static void deleteQuery(int query) {
        if (query == 0) return;
        try {
            GL15.glDeleteQueries(query);
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Resolves the file name against the directory from f_91069_.
     */
    private static Path reportPath(String name) {
        return Minecraft.m_91087_().f_91069_.toPath().resolve(name);
    }

    /**
     * One submitted start/end timestamp pair, kept with the section and phase it belongs to until
     * poll reads it.
     */
    private record PendingGpuQuery(Section section, Phase phase,
                                   int startQuery, int endQuery) {
    }

    /**
     * Handle callers hold between a begin and an end call; its fields are private and read only
     * here. startQuery 0 means CPU-only timing.
     */
    public static final class Token {
        private final Section section;
        private final Phase phase;
        private final long cpuStarted;
        private final int startQuery;

        private Token(Section section, Phase phase, long cpuStarted, int startQuery) {
            this.section = section;
            this.phase = phase;
            this.cpuStarted = cpuStarted;
            this.startQuery = startQuery;
        }
    }

    /**
     * NONE means nothing is being measured or suppressed; the other four each hold separate
     * samples and frame counts.
     */
    public enum Phase { NONE, OFF, ON, ON_NO_WORLD_CAPTURE, ON_NO_HELD_ITEM_CAPTURE }

    /**
     * Each label is the section's name in report lines, and declaration order sets the order of
     * report rows.
     */
    public enum Section {
        FRAME_TOTAL("frame.total"),
        WORLD_TOTAL("world.total"),
        MARKER_PREPARE("world.marker_prepare"),
        MARKER_ENTITIES("world.marker_entities_hot_blocks"),
        AFTER_LEVEL("world.after_level"),
        HANDS_TOTAL("first_person.hands_total"),
        TACZ_GUN("first_person.tacz_gun"),
        ARM_OCCLUSION_DEPTH("first_person.arm_occlusion_depth"),
        ARM_SNAPSHOT("first_person.arm_snapshot"),
        POST_PROCESSOR("nanovision.post_processor"),
        FIRST_PERSON_ARM("nanovision.first_person_arm"),
        HELD_ITEM("nanovision.held_item"),
        SCOPE_DEFERRED("nanovision.scope_deferred");

        private final String label;

        Section(String label) {
            this.label = label;
        }
    }

    /**
     * Keeps every sample so percentiles can be computed. The sample array starts at 256 entries
     * and doubles when full, for example to 512 at the 257th sample.
     */
    private static final class TimingStats {
        private static final TimingStats EMPTY = new TimingStats();
        private long[] samples = new long[256];
        private int count;
        private long sum;
        private long max;

        private void add(long nanos) {
            long safe = Math.max(0L, nanos);
            if (count >= samples.length) samples = Arrays.copyOf(samples, samples.length * 2);
            samples[count++] = safe;
            sum += safe;
            max = Math.max(max, safe);
        }

        /**
         * Average per recorded call, unlike averagePerFrameMillis, which divides the same sum by
         * the frame count passed in.
         */
        private double averageMillis() {
            return count == 0 ? 0.0 : sum / 1_000_000.0 / count;
        }

        private double averagePerFrameMillis(int frames) {
            return frames <= 0 ? 0.0 : sum / 1_000_000.0 / frames;
        }

        private double maxMillis() {
            return max / 1_000_000.0;
        }

        /**
         * Nearest-rank percentile on a sorted copy, so samples keep their order. For example, 300
         * samples at 0.95 use index ceil(285) - 1 = 284, and one sample uses index 0.
         */
        private double percentileMillis(double percentile) {
            if (count == 0) return 0.0;
            long[] sorted = Arrays.copyOf(samples, count);
            Arrays.sort(sorted);
            int index = Math.max(0, Math.min(count - 1,
                    (int) Math.ceil(count * percentile) - 1));
            return sorted[index] / 1_000_000.0;
        }
    }
}
