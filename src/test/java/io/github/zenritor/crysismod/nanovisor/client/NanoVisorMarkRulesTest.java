/*
 * Sends one mark request per case and reduces the server's response to one word, so each rejection
 * reason can be checked with a single assertion. The answer helper delivers all pending packets,
 * then prefers the last chat message, cut to the text after its final dot, over a sync packet to
 * the client ("marked"), over nothing at all ("silent"). The test spawns four mobs and builds a
 * three-block stone column at x=0, z=3, between the player and the mob at z=6, runs each reason in
 * turn, then removes the mobs and the blocks.
 */
package io.github.zenritor.crysismod.nanovisor.client;

import static io.github.zenritor.crysismod.client.ClientTestHost.serverPlayer;
import static io.github.zenritor.crysismod.client.ClientTestHost.serverTick;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.zenritor.crysismod.client.ClientTestHost;
import io.github.zenritor.crysismod.nanosuit.network.NanosuitNetwork;
import io.github.zenritor.crysismod.nanovisor.network.RequestNanoVisorMarkTargetPacket;
import io.github.zenritor.crysismod.nanovisor.network.SetNanoVisorActivePacket;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.network.NetworkRegistry;

import org.junit.jupiter.api.Test;

/** The server's answer to each mark request, by reason. */
class NanoVisorMarkRulesTest {
    private static String answer(int targetId, double range, int maxTargets) {
        NanosuitNetwork.sendToServer(new RequestNanoVisorMarkTargetPacket(targetId, range, 200, true, true, maxTargets));
        // Delivers the request and any reply in one go, so the server's answer is complete when
        // the messages are read.
        List<String> delivered = NetworkRegistry.deliverPending();
        List<String> messages = serverPlayer().drainMessages();
        // Messages are checked before the sync, so a refused request never reads as marked.
        if (!messages.isEmpty()) {
            String message = messages.get(messages.size() - 1);
            // A message ending in ".out_of_range" gives "out_of_range".
            return message.substring(message.lastIndexOf('.') + 1);
        }
        return delivered.stream().anyMatch(line -> line.startsWith("to client: SyncNanoVisorMarkedTargetsPacket")) ? "marked" : "silent";
    }

    @Test
    void markRequestsAreRejectedForEachReason() {
        ClientTestHost.start();
        ClientTestHost.wearSuit(true);
        ClientTestHost.energy(serverPlayer()).setEnergy(100.0F);
        Entity near = ClientTestHost.spawn(EntityType.f_20501_, 2.0D, 0.0D, 0.0D);
        Entity far = ClientTestHost.spawn(EntityType.f_20501_, 300.0D, 0.0D, 0.0D);
        Entity walled = ClientTestHost.spawn(EntityType.f_20557_, 0.0D, 0.0D, 6.0D);
        Entity other = ClientTestHost.spawn(EntityType.f_20520_, -2.0D, 0.0D, 0.0D);
        // Stone at y=0 to 2 fills the column at (0, 3), blocking sight to the mob at z=6 but not
        // to the others.
        for (int y = 0; y < 3; y++) {
            serverPlayer().m_284548_().setBlock(new BlockPos(0, y, 3), Blocks.STONE.m_49966_());
        }

        // With the visor off, even the near, visible mob is refused for lack of permission.
        NanosuitNetwork.sendToServer(new SetNanoVisorActivePacket(false));
        serverTick();
        assertEquals("no_permission", answer(near.m_19879_(), 16.0D, 8), "visor off");
        NanosuitNetwork.sendToServer(new SetNanoVisorActivePacket(true));
        serverTick();

        assertEquals("invalid_target", answer(-7, 16.0D, 8));
        assertEquals("invalid_target", answer(serverPlayer().m_19879_(), 16.0D, 8), "not oneself");
        assertEquals("out_of_range", answer(far.m_19879_(), 16.0D, 8));
        // The mob is 300 blocks away, so the 1000 asked for must have been cut to 256 for it to
        // stay out of range.
        assertEquals("out_of_range", answer(far.m_19879_(), 1000.0D, 8), "a requested range is clamped to 256 blocks");
        assertEquals("no_line_of_sight", answer(walled.m_19879_(), 16.0D, 8));
        assertEquals("marked", answer(near.m_19879_(), 16.0D, 8));
        // The near mob is already marked and the limit is now 1, so a second target is refused.
        assertEquals("limit_reached", answer(other.m_19879_(), 16.0D, 1));
        // Marking the same mob again is accepted with the limit still at 1, so a refresh does not
        // count toward the limit.
        assertEquals("marked", answer(near.m_19879_(), 16.0D, 1), "re-marking refreshes whatever the limit");

        // Both the server and the client copy of each mob are removed, and the stone is cleared
        // next.
        for (Entity entity : List.of(near, far, walled, other)) {
            serverPlayer().m_284548_().m_6815_(entity.m_19879_()).m_146870_();
            entity.m_146870_();
        }
        for (int y = 0; y < 3; y++) {
            serverPlayer().m_284548_().setBlock(new BlockPos(0, y, 3), Blocks.AIR.m_49966_());
        }
        // One more server tick lets the removals and block changes take effect before the next
        // test.
        serverTick();
    }
}
