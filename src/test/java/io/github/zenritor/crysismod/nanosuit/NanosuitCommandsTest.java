/*
 * Runs /nanosuit and /powerjump commands through the server test host and checks both the suit
 * state they change and the lines they print. run returns the output lines of all its commands,
 * and said looks for a substring in any of them.
 */
package io.github.zenritor.crysismod.nanosuit;

import static io.github.zenritor.crysismod.TestHost.energy;
import static io.github.zenritor.crysismod.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.zenritor.crysismod.TestHost;

import java.util.List;

import org.junit.jupiter.api.Test;

class NanosuitCommandsTest {
    private static boolean said(List<String> out, String text) {
        return out.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void nanosuitCommandsReadAndChangeTheSuit() {
        TestHost.suitUp();
        // set_energy 30 runs before status, so the status line must already report 30.0.
        List<String> out = run("/nanosuit set_energy 30", "/nanosuit status");
        assertEquals(30.0F, energy(TestHost.get().serverPlayer()).getEnergy(), 0.001F);
        assertTrue(said(out, "Nanosuit[Dev] energy=30.0 mode=NONE"), out.toString());

        assertTrue(said(run("/nanosuit set_mode cloak"), "command returned 1"));
        assertEquals(NanosuitMode.CLOAK, energy(TestHost.get().serverPlayer()).getMode());
        // An unknown mode name is rejected with the valid choices listed.
        assertTrue(said(run("/nanosuit set_mode sideways"), "(failure) Invalid mode. Use: none, armor, cloak"));
        // 150 is over the 100.0 bound of the energy argument, so the argument itself is rejected.
        assertTrue(said(run("/nanosuit set_energy 150"), "command error: Float must not be more than 100.0"));

        run("/nanosuit refill");
        assertEquals(100.0F, energy(TestHost.get().serverPlayer()).getEnergy(), 0.001F);
        assertTrue(said(run("/nanosuit spark_help"), "/spark heap summary"));
        assertTrue(said(run("/nanosuit profiler on", "/nanosuit profiler status"), "command returned 1"));
        // The profiler is switched off again so it does not stay on for other tests.
        run("/nanosuit profiler off");
    }

    @Test
    void powerJumpTestStartsAndStopsOnBothSides() {
        // Both start and stop send a SyncPowerJumpDebugPacket, so the client learns of each
        // change.
        List<String> started = run("/powerjump test start");
        assertTrue(said(started, "Power-jump test logging started"), started.toString());
        assertTrue(said(started, "to client: SyncPowerJumpDebugPacket"), started.toString());
        List<String> stopped = run("/powerjump test stop");
        assertTrue(said(stopped, "to client: SyncPowerJumpDebugPacket"), stopped.toString());
    }
}
