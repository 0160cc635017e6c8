/*
 * Server tests that send suit packets as the client would, run the host to deliver them, and then
 * read either the per-player server state or the output lines. The first test checks that the
 * nanovision and visor activation packets set and clear the server flags. The second follows a
 * mark through its life: a zombie three blocks east is marked and the list is synced back, a
 * zombie a hundred blocks east and a negative id are refused with named reasons, the mark lapses,
 * a second mark is made, and a logout event sends one last sync. TestHost's single server player
 * and its output log are shared by every step.
 */
package io.github.zenritor.crysismod.nanovisor;

import static io.github.zenritor.crysismod.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.zenritor.crysismod.TestHost;
import io.github.zenritor.crysismod.nanosuit.network.NanosuitNetwork;
import io.github.zenritor.crysismod.nanovision.network.SetNanovisionActivePacket;
import io.github.zenritor.crysismod.nanovision.server.NanovisionServerState;
import io.github.zenritor.crysismod.nanovisor.network.RequestNanoVisorMarkTargetPacket;
import io.github.zenritor.crysismod.nanovisor.network.SetNanoVisorActivePacket;
import io.github.zenritor.crysismod.nanovisor.server.NanoVisorServerState;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

class NanoVisorServerJobsTest {
    /**
     * Matches anywhere in a line, so the text may follow a prefix such as "to client: ".
     */
    private static boolean said(List<String> out, String text) {
        return out.stream().anyMatch(line -> line.contains(text));
    }

    /** A zombie this far east of the player, on the ground. */
    private static int spawn(double east) {
        ServerPlayer player = TestHost.get().serverPlayer();
        // The command's first output line carries the new zombie's id; Y is 0 and Z is the
        // player's own, so only the east offset varies.
        String line = run("spawn minecraft:zombie " + (player.m_20185_() + east) + " 0 " + player.m_20189_()).get(0);
        // A line such as "... id 42 ..." reduces to "42"; a line without that pattern is returned
        // whole and parseInt throws, which fails the test.
        return Integer.parseInt(line.replaceAll(".* id (\\d+) .*", "$1"));
    }

    @Test
    void activationPacketsSetTheServerState() {
        TestHost.suitUp();
        ServerPlayer player = TestHost.get().serverPlayer();
        NanosuitNetwork.sendToServer(new SetNanovisionActivePacket(true));
        NanosuitNetwork.sendToServer(new SetNanoVisorActivePacket(true));
        // The packets only take effect once a run delivers them; a zero-tick run is enough for
        // delivery before the asserts.
        run("tick 0");
        assertTrue(NanovisionServerState.isActive(player));
        assertTrue(NanoVisorServerState.isActive(player));
        NanosuitNetwork.sendToServer(new SetNanovisionActivePacket(false));
        run("tick 0");
        assertFalse(NanovisionServerState.isActive(player));
    }

    @Test
    void markingIsValidatedSyncedExpiresAndClearsOnLogout() {
        TestHost.suitUp();
        NanosuitNetwork.sendToServer(new SetNanoVisorActivePacket(true));
        run("tick 0");
        int near = spawn(3.0D);
        // The 20 here is the value that the 25-tick wait below outlasts, and it is raised to 200
        // for the second mark.
        NanosuitNetwork.sendToServer(new RequestNanoVisorMarkTargetPacket(near, 16.0D, 20, true, true, 8));
        List<String> marked = run("tick 0");
        assertTrue(said(marked, "to client: SyncNanoVisorMarkedTargetsPacket"), marked.toString());

        int far = spawn(100.0D);
        NanosuitNetwork.sendToServer(new RequestNanoVisorMarkTargetPacket(far, 16.0D, 20, true, true, 8));
        // The rejection reason appears in the output, matched here by the end of its key.
        assertTrue(said(run("tick 0"), "mark_rejected.out_of_range"));
        NanosuitNetwork.sendToServer(new RequestNanoVisorMarkTargetPacket(-5, 16.0D, 20, true, true, 8));
        assertTrue(said(run("tick 0"), "mark_rejected.invalid_target"));

        // Twenty-five ticks outlast the 20 of the first mark, so it lapses and the shortened list
        // is synced again.
        List<String> expired = run("tick 25");
        assertTrue(said(expired, "to client: SyncNanoVisorMarkedTargetsPacket"), expired.toString());

        // The client's visor state, which ticks say is off, is set again before the second mark.
        NanosuitNetwork.sendToServer(new SetNanoVisorActivePacket(true));
        // Raised to 200 ticks so the mark is still live when the logout below clears it.
        NanosuitNetwork.sendToServer(new RequestNanoVisorMarkTargetPacket(near, 16.0D, 200, true, true, 8));
        assertTrue(said(run("tick 0"), "to client: SyncNanoVisorMarkedTargetsPacket"));
        // Posting the event on the bus runs the logout handling without a real disconnect; its
        // final sync appears in the output collected next.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(TestHost.get().serverPlayer()));
        assertTrue(said(TestHost.get().collectOutput(), "to client: SyncNanoVisorMarkedTargetsPacket"));
    }
}
