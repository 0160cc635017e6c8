/*
 * Tracks on the server which players have NanoVision switched on, keyed by UUID. Client requests
 * enter through setActiveFromClient and are stored only when canUse passes. isActive rechecks
 * canUse on each read and drops the entry once the player no longer qualifies, so a stored true
 * does not outlive the requirements. clear removes a player's entry by UUID.
 */
package io.github.zenritor.crysismod.nanovision.server;

import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;
import io.github.zenritor.crysismod.nanosuit.energy.NanosuitCapabilities;
import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorUtil;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Server-side authority for NanoVision active state.
 */
public final class NanovisionServerState {
    private static final ConcurrentMap<UUID, Boolean> ACTIVE_BY_PLAYER = new ConcurrentHashMap<>();

    private NanovisionServerState() {
    }

    public static void setActiveFromClient(ServerPlayer player, boolean requestedActive) {
        // Any refused or false request removes the entry, so the map only holds TRUE values.
        if (requestedActive && canUse(player)) {
            ACTIVE_BY_PLAYER.put(player.m_20148_(), Boolean.TRUE);
            return;
        }

        ACTIVE_BY_PLAYER.remove(player.m_20148_());
    }

    public static boolean isActive(ServerPlayer player) {
        if (!ACTIVE_BY_PLAYER.getOrDefault(player.m_20148_(), Boolean.FALSE)) {
            return false;
        }

        if (!canUse(player)) {
            ACTIVE_BY_PLAYER.remove(player.m_20148_());
            return false;
        }
        return true;
    }

    public static void clear(UUID playerId) {
        ACTIVE_BY_PLAYER.remove(playerId);
    }

    private static boolean canUse(ServerPlayer player) {
        if (!NanovisionConfig.nanovisionEnabled()) {
            return false;
        }

        // The helmet rule applies only while the full-set rule is off; with the full-set rule on,
        // hasFullSet already covers the helmet. hasFullSet may also write its debug log line here.
        if (NanovisionConfig.nanovisionRequiresFullSet() && !NanosuitArmorUtil.hasFullSet(player)) {
            return false;
        }

        if (!NanovisionConfig.nanovisionRequiresFullSet()
                && NanovisionConfig.nanovisionRequiresHelmet()
                && !NanosuitArmorUtil.isNanosuitHelmet(player.m_6844_(EquipmentSlot.HEAD))) {
            return false;
        }

        // Needs energy strictly above zero, so exactly 0.0 refuses; a player without the energy
        // capability is refused as well.
        return player.getCapability(NanosuitCapabilities.NANOSUIT_ENERGY)
                .map(capability -> capability.getEnergy() > 0.0F)
                .orElse(false);
    }
}
