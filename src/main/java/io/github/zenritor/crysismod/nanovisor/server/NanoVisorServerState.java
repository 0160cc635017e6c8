/*
 * Tracks, per player UUID, whether the nano visor is switched on server-side. A client request
 * sets the flag only while the player wears the full nanosuit with energy above zero. isActive
 * rechecks both conditions on every read, so the flag drops itself as soon as either fails.
 */
package io.github.zenritor.crysismod.nanovisor.server;

import io.github.zenritor.crysismod.nanosuit.energy.NanosuitCapabilities;
import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorUtil;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.server.level.ServerPlayer;

public final class NanoVisorServerState {
    /**
     * Only true is ever stored; a missing key means inactive, so switching off is a removal.
     */
    private static final ConcurrentMap<UUID, Boolean> ACTIVE_BY_PLAYER = new ConcurrentHashMap<>();

    private NanoVisorServerState() {
    }

    /**
     * A false request always succeeds as a removal. A true request is granted only if canActivate
     * passes, and a refused request also erases any older flag.
     */
    public static void setActiveFromClient(ServerPlayer player, boolean requestedActive) {
        if (!requestedActive) {
            ACTIVE_BY_PLAYER.remove(player.m_20148_());
            return;
        }

        if (canActivate(player)) {
            ACTIVE_BY_PLAYER.put(player.m_20148_(), true);
        } else {
            ACTIVE_BY_PLAYER.remove(player.m_20148_());
        }
    }

    public static boolean isActive(ServerPlayer player) {
        // getOrDefault turns an absent entry into false without adding a key.
        if (!ACTIVE_BY_PLAYER.getOrDefault(player.m_20148_(), false)) {
            return false;
        }

        // Drop the active flag once the suit is removed or out of energy
        if (!canActivate(player)) {
            ACTIVE_BY_PLAYER.remove(player.m_20148_());
            return false;
        }

        return true;
    }

    public static void clear(UUID playerId) {
        ACTIVE_BY_PLAYER.remove(playerId);
    }

    private static boolean canActivate(ServerPlayer player) {
        if (!NanosuitArmorUtil.hasFullSet(player)) {
            return false;
        }

        // A player without the energy capability counts as unable to activate, and energy of
        // exactly 0.0 also fails.
        return player.getCapability(NanosuitCapabilities.NANOSUIT_ENERGY)
                .map(data -> data.getEnergy() > 0.0F)
                .orElse(false);
    }
}
