/*
 * Pushes a player's nanosuit energy, mode and sprint flag to that player's client. It also records
 * the values last sent, keyed by player UUID, so getLastSyncedState can report what the client
 * last received. clear drops a player's recorded entry.
 */
package io.github.zenritor.crysismod.nanosuit.network;

import io.github.zenritor.crysismod.nanosuit.NanosuitMode;
import io.github.zenritor.crysismod.nanosuit.energy.NanosuitCapabilities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class NanosuitSyncManager {

    public record SyncedState(float energy, NanosuitMode mode, boolean sprintBoostReady) {
    }

    private static final Map<UUID, SyncedState> LAST_SYNCED_STATE = new HashMap<>();

    private NanosuitSyncManager() {
    }

    public static SyncedState getLastSyncedState(UUID playerUUID) {
        return LAST_SYNCED_STATE.get(playerUUID);
    }

    public static void clear(UUID playerUUID) {
        LAST_SYNCED_STATE.remove(playerUUID);
    }

    public static void syncToClient(ServerPlayer player) {
        // If the player has no nanosuit capability, nothing is sent and the recorded entry is left
        // unchanged.
        player.getCapability(NanosuitCapabilities.NANOSUIT_ENERGY).ifPresent(data -> {

            NanosuitNetwork.sendToPlayer(
                player,
                new SyncNanosuitDataPacket(
                    data.getEnergy(),
                    data.getMode(),
                    data.isSprintBoostReady()
                )
            );

            LAST_SYNCED_STATE.put(
                player.m_20148_(),
                new SyncedState(data.getEnergy(), data.getMode(), data.isSprintBoostReady())
            );
        });
    }
}
