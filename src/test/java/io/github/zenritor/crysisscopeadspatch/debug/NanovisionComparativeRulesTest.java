/*
 * Rule tests for the comparative profiler, driven through the shared world's own command
 * dispatcher and frame loop. A run passes through four phases in order: OFF, FULL,
 * NO_WORLD_CAPTURE and NO_HELD_ITEM_CAPTURE. Each phase has 60 warm-up frames, which are not
 * timed, followed by the measured frames, and nanovision has to be switched on before FULL can
 * fill. Frames count only while a shader pack is in use; without one they are rejected untimed.
 * The report is written to latest once the last phase fills or when the run is stopped.
 */
package io.github.zenritor.crysisscopeadspatch.debug;

import static io.github.zenritor.crysismod.client.ClientTestHost.clientPlayer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.zenritor.crysismod.client.nanovision.debug.NanovisionPerformanceProfiler;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class NanovisionComparativeRulesTest extends ComparativeProfilerWorld {
    @Test
    void withAShaderPackOffThenTheThreeOnPhasesRunOverFramesAndTheReportHoldsAllFour() throws Exception {
        String idle = reply("crysismod nanovision_compare");
        assertTrue(idle.contains("NanoVision profiler v3 is not running. Latest report: " + latest), idle);
        shaderPackInUse("TestPack");
        String started = reply("crysismod nanovision_compare start 60");
        assertTrue(started.contains("NanoVision profiler v3 started: 60 frames per phase"), started);

        // 120 frames are OFF's 60 warm-up and 60 measured; FULL stays at 0 because nanovision is
        // still off.
        frames(120);
        String status = reply("crysismod nanovision_compare");
        assertTrue(status.contains("OFF 60/60 (warmup 60/60), FULL 0/60"), status);
        toggleNanovision();
        // 240 frames fill FULL and NO_WORLD_CAPTURE, 60 warm-up plus 60 measured each.
        frames(240);
        status = reply("crysismod nanovision_compare");
        assertTrue(status.contains("FULL 60/60 (warmup 60/60), NO_WORLD_CAPTURE 60/60 (warmup 60/60), "
                + "NO_HELD_ITEM_CAPTURE 0/60 (warmup 0/60)"), status);
        // The last 120 frames fill NO_HELD_ITEM_CAPTURE, which ends the run and writes the report.
        frames(120);

        assertFalse(NanovisionComparativeProfiler.running(), "the report is out once all four phases are full");
        String report = Files.readString(latest);
        for (String line : List.of("shaderpacks=TestPack", "off_frames=60", "on_frames=60",
                "on_no_world_capture_frames=60", "on_no_held_item_capture_frames=60",
                "frame.total off_avg_frame_ms=", "off_calls=60 on_calls=60",
                "full_calls=60 no_world_calls=60 no_held_item_calls=60",
                "Detailed built-in NanoVision post profile")) {
            assertTrue(report.contains(line), line + " in\n" + report);
        }
        chat.addAll(clientPlayer().drainMessages());
        // Progress lines arrive during the run; ten of them belong to the OFF phase and carry a
        // percentage.
        assertEquals(10, chat.stream().filter(line -> line.contains("] OFF: ") && line.contains("%")).count(), chat.toString());
        for (String phase : List.of("NO_WORLD_CAPTURE: warmup complete", "NO_HELD_ITEM_CAPTURE: 100% (60/60)",
                latest.toString(), "Causal savings")) {
            assertTrue(chat.stream().anyMatch(line -> line.contains(phase)), phase + " in " + chat);
        }
    }
    @Test
    void framesWithoutAShaderPackAreRejectedUntimedAndStopStillWritesTheReport() throws Exception {
        // Without a count the run asks for 300 frames per phase, while the warm-up stays at 60.
        assertTrue(reply("crysismod nanovision_compare start").contains("started: 300 frames per phase"));
        frames(5);
        String status = reply("crysismod nanovision_compare");
        // Without a shader pack all five frames are rejected, so not even the warm-up advances.
        assertTrue(status.contains("OFF 0/300 (warmup 0/60)") && status.contains("rejected without shaderpack=5"), status);

        assertTrue(reply("crysismod nanovision_compare stop").contains("v3 stopped; completed samples are being saved"));
        // No frames are pending, so stopping writes the report at once and the run is over.
        assertFalse(NanovisionComparativeProfiler.running(), "nothing pending: the report is written at once");
        String report = Files.readString(latest);
        assertTrue(report.contains("shaderpacks=unresolved\n") && report.contains("off_frames=0\n")
                && report.contains("rejected_shader_off_frames=5\n"), report);
        // The profiler is stopped now, so a second stop only replies that it is not running.
        assertTrue(reply("crysismod nanovision_compare stop").contains("NanoVision A/B profiler is not running."));
    }

    @Test
    void startTakesSixtyToEighteenHundredFramesKeepsARunningCountAndYieldsToTheBuiltInCapture() throws Exception {
        // 59 and 1801 lie just outside 60 to 1800 and fail at parsing, so reply returns the error
        // and no run starts.
        assertTrue(reply("crysismod nanovision_compare start 59").startsWith("error: "), "below the range");
        assertTrue(reply("crysismod nanovision_compare start 1801").startsWith("error: "), "above the range");
        assertFalse(NanovisionComparativeProfiler.running());

        // The built-in capture is started to show that a comparative start is refused while it
        // runs; finally stops it whatever the outcome.
        NanovisionPerformanceProfiler.start(60);
        try {
            assertEquals("Stop the existing /crysismod nanovision_profile capture first.",
                    reply("crysismod nanovision_compare start 60").replace("[chat] ", ""));
            assertFalse(NanovisionComparativeProfiler.running());
        } finally {
            NanovisionPerformanceProfiler.requestStop();
        }

        shaderPackInUse("TestPack");
        reply("crysismod nanovision_compare start 1800");
        frames(3);
        // The run is already going, so this start only reports status, and the three frames show
        // up as warm-up frames.
        String again = reply("crysismod nanovision_compare start 60");
        assertTrue(again.contains("OFF 0/1800 (warmup 3/60)"), "a second start only reports: " + again);
    }

    @Test
    void captureIsSuppressedOnlyInsideFramesOfItsCausalPhaseWarmupIncludedAndWarmupIsNotTimed() throws Exception {
        shaderPackInUse("TestPack");
        reply("crysismod nanovision_compare start 60");
        // The first frame after start is OFF's first warm-up frame.
        assertEquals(List.of(false, false, false), gatesOfOneFrame(), "OFF warmup: untimed, nothing suppressed");
        // 59 more frames complete OFF's warm-up, so the next frame is timed.
        frames(59);
        assertEquals(List.of(false, false, true), gatesOfOneFrame(), "OFF measured");
        frames(59);
        // After OFF's 60 measured frames, nanovision is switched on so FULL can begin.
        toggleNanovision();
        frames(60);
        assertEquals(List.of(false, false, true), gatesOfOneFrame(), "FULL measured");
        frames(59);
        // After FULL's 60 warm-up and 60 measured frames, the next frame opens the
        // NO_WORLD_CAPTURE warm-up, where world capture is suppressed even though nothing is
        // timed.
        assertEquals(List.of(true, false, false), gatesOfOneFrame(), "NO_WORLD_CAPTURE warmup");
        frames(59);
        assertEquals(List.of(true, false, true), gatesOfOneFrame(), "NO_WORLD_CAPTURE measured");
        frames(59);
        assertEquals(List.of(false, true, false), gatesOfOneFrame(), "NO_HELD_ITEM_CAPTURE warmup");
        frames(59);
        assertEquals(List.of(false, true, true), gatesOfOneFrame(), "NO_HELD_ITEM_CAPTURE measured");
    }

    /**
     * In one frame: world capture suppressed, held-item capture suppressed, a section timed; after
     * the frame both suppressions are off again.
     */
    private static List<Boolean> gatesOfOneFrame() {
        // The section is null whenever the frame is not timed, so section != null reports the
        // timing gate; endSection is still called with it.
        NanovisionComparativeProfiler.Token frame = NanovisionComparativeProfiler.beginFrame();
        NanovisionComparativeProfiler.Token section =
                NanovisionComparativeProfiler.beginSection(NanovisionComparativeProfiler.Section.HELD_ITEM);
        List<Boolean> gates = List.of(NanovisionComparativeProfiler.suppressWorldThermalCapture(),
                NanovisionComparativeProfiler.suppressHeldItemCapture(), section != null);
        NanovisionComparativeProfiler.endSection(section, true);
        NanovisionComparativeProfiler.endFrame(frame);
        assertFalse(NanovisionComparativeProfiler.suppressWorldThermalCapture()
                || NanovisionComparativeProfiler.suppressHeldItemCapture(), "suppression ends with the frame");
        return gates;
    }
}
