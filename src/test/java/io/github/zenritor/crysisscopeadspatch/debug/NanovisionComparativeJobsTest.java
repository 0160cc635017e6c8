package io.github.zenritor.crysisscopeadspatch.debug;

import static io.github.zenritor.crysismod.client.ClientTestHost.clientPlayer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class NanovisionComparativeJobsTest extends ComparativeProfilerWorld {
    @Test
    void startRunsOffThenTheThreeOnPhasesOverFramesAndWritesTheReportWithChatLines() throws Exception {
        String idle = reply("crysismod nanovision_compare");
        assertTrue(idle.contains("NanoVision profiler v3 is not running. Latest report: " + latest), idle);
        shaderPackInUse("TestPack");
        String started = reply("crysismod nanovision_compare start 60");
        assertTrue(started.contains("NanoVision profiler v3 started: 60 frames per phase"), started);

        frames(120);
        String status = reply("crysismod nanovision_compare");
        assertTrue(status.contains("OFF 60/60 (warmup 60/60), FULL 0/60"), status);
        toggleNanovision();
        frames(240);
        status = reply("crysismod nanovision_compare");
        assertTrue(status.contains("FULL 60/60 (warmup 60/60), NO_WORLD_CAPTURE 60/60 (warmup 60/60), "
                + "NO_HELD_ITEM_CAPTURE 0/60 (warmup 0/60)"), status);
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
        assertEquals(10, chat.stream().filter(line -> line.contains("] OFF: ") && line.contains("%")).count(), chat.toString());
        for (String phase : List.of("NO_WORLD_CAPTURE: warmup complete", "NO_HELD_ITEM_CAPTURE: 100% (60/60)",
                latest.toString(), "Causal savings")) {
            assertTrue(chat.stream().anyMatch(line -> line.contains(phase)), phase + " in " + chat);
        }
    }
}
