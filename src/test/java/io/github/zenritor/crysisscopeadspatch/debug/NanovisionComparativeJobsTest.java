package io.github.zenritor.crysisscopeadspatch.debug;

import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.zenritor.crysismod.TestHost;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NanovisionComparativeJobsTest {
    /**
     * The start hands the three mixin configs to Mixin; ComparativeProfilerCommandMixin adds the command to
     * /crysismod and the game renderer's profiler hooks count the frames (rejected: no shader pack here).
     */
    @Test
    void theStartAppliesTheMixinsAndTheProfilerCommandAnswers(@TempDir Path runDir) throws Exception {
        // Both frames come without a shader pack, so both are rejected: "rejected without
        // shaderpack=2".
        String output = TestHost.launch(runDir, "/crysismod nanovision_compare", "/crysismod nanovision_compare start 60",
                "frame", "frame", "/crysismod nanovision_compare", "/crysismod nanovision_compare stop");
        for (String line : List.of("mixin config: crysismod.mixins.json", "mixin config: crysisscopefix.mixins.json",
                "mixin config: crysisscopeadspatch.mixins.json", "NanoVision profiler v3 is not running.",
                "NanoVision profiler v3 started: 60 frames per phase", "rejected without shaderpack=2",
                "v3 stopped; completed samples are being saved", "nanovision-compare-latest.txt")) {
            assertTrue(output.contains(line), line + " in\n" + output);
        }
    }

    /** With the Oculus stand-in's pack in use, the frames past the warm-up are measured and the report names the pack. */
    @Test
    void withAShaderPackInUseFramesPastTheWarmupAreMeasured(@TempDir Path runDir) throws Exception {
        List<String> lines = new java.util.ArrayList<>(List.of("shaderpack Test", "/crysismod nanovision_compare start 60"));
        // 62 frames: 60 fill the OFF warm-up and 2 are measured, hence "OFF 2/60" and off_calls=2.
        lines.addAll(java.util.Collections.nCopies(62, "frame"));
        lines.addAll(List.of("/crysismod nanovision_compare", "/crysismod nanovision_compare stop"));
        String output = TestHost.launch(runDir, lines.toArray(String[]::new));
        assertTrue(output.contains("OFF 2/60 (warmup 60/60)") && output.contains("rejected without shaderpack=0"), output);
        // The report lands in the launch's own run folder.
        String report = java.nio.file.Files.readString(runDir.resolve("nanovision-compare-latest.txt"));
        assertTrue(report.contains("shaderpacks=Test\n") && report.contains("off_calls=2"), report);
    }
}
