/*
 * Keeps a per-player set of marked target entities for the nano visor, each with an expiry tick,
 * and mirrors every change to the owning client with sync packets. tryApplyMark adds or refreshes
 * a mark within a per-player cap. tick, run every server tick, drops marks that expired or whose
 * target vanished, and forgets players who have no marks or are no longer online. clearPlayerMarks
 * wipes one player's marks at once. Expiry for every dimension is measured against the overworld
 * game time.
 */
package io.github.zenritor.crysismod.nanovisor.server;

import io.github.zenritor.crysismod.nanosuit.network.NanosuitNetwork;
import io.github.zenritor.crysismod.nanovisor.network.SyncNanoVisorMarkedTargetsPacket;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class NanoVisorTargetMarkService {
    /**
     * The outer key is the owning player's UUID and the inner key is the target's UUID.
     * LinkedHashMap keeps insertion order, and re-putting an existing key keeps its position, so
     * refreshed marks stay where they were first added.
     */
    private static final Map<UUID, LinkedHashMap<UUID, MarkEntry>> MARKS_BY_PLAYER = new HashMap<>();

    private NanoVisorTargetMarkService() {
    }

    /**
     * Returns true when the target is newly marked or refreshed, and false when either limit is
     * zero or negative or the cap is full. Stale marks are purged first so they don't count
     * against the cap. For example, with max 3 and marks expiring at 100, 250 and 300, a call at
     * now 120 removes the first mark and leaves room for a new one expiring at 120 +
     * glowDurationTicks.
     */
    public static boolean tryApplyMark(ServerPlayer player, Entity target, int glowDurationTicks, int maxMarkedTargets) {
        if (maxMarkedTargets <= 0 || glowDurationTicks <= 0) {
            return false;
        }

        MinecraftServer server = player.f_8924_;
        long now = getNow(server);
        // Creates the player's inner map on the first mark; tick removes it again once it is
        // empty.
        LinkedHashMap<UUID, MarkEntry> marks = MARKS_BY_PLAYER.computeIfAbsent(player.m_20148_(), id -> new LinkedHashMap<>());
        // Cleanup may send remove packets to the client before the upsert below.
        cleanupExpiredEntries(server, player, marks, now);

        UUID targetId = target.m_20148_();
        MarkEntry previous = marks.get(targetId);
        // An already marked target only gets its expiry refreshed, regardless of the limit
        if (previous != null) {
            // Refreshing sets the expiry to now plus the new duration, so a shorter duration can
            // also shorten an existing mark.
            marks.put(targetId, new MarkEntry(now + glowDurationTicks, target.m_19879_()));
            syncUpsertToClient(player, target, glowDurationTicks);
            return true;
        }

        // Only the marks that survived the cleanup above count toward the cap.
        if (marks.size() >= maxMarkedTargets) {
            return false;
        }

        marks.put(targetId, new MarkEntry(now + glowDurationTicks, target.m_19879_()));
        syncUpsertToClient(player, target, glowDurationTicks);
        return true;
    }

    /**
     * Players the player list no longer finds lose their marks without any packet. Players whose
     * marks have all gone are dropped from the map after their remove packets are sent.
     */
    public static void tick(MinecraftServer server) {
        long now = getNow(server);
        Iterator<Map.Entry<UUID, LinkedHashMap<UUID, MarkEntry>>> playerIt = MARKS_BY_PLAYER.entrySet().iterator();

        while (playerIt.hasNext()) {
            Map.Entry<UUID, LinkedHashMap<UUID, MarkEntry>> playerEntry = playerIt.next();
            UUID playerId = playerEntry.getKey();
            LinkedHashMap<UUID, MarkEntry> marks = playerEntry.getValue();
            ServerPlayer player = server.m_6846_().m_11259_(playerId);

            if (player == null) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the outer map.
                playerIt.remove();
                continue;
            }

            cleanupExpiredEntries(server, player, marks, now);

            if (marks.isEmpty()) {
                playerIt.remove();
            }
        }
    }

    /**
     * Taking out the whole inner map means later ticks send no per-target remove packets; the
     * client gets one clear-all instead. Nothing is sent when the player had no marks.
     */
    public static void clearPlayerMarks(MinecraftServer server, UUID playerId) {
        LinkedHashMap<UUID, MarkEntry> marks = MARKS_BY_PLAYER.remove(playerId);
        if (marks == null) {
            return;
        }

        ServerPlayer player = server.m_6846_().m_11259_(playerId);
        if (player != null) {
            NanosuitNetwork.sendToPlayer(player, SyncNanoVisorMarkedTargetsPacket.clearAll());
        }
    }

    /**
     * A mark is removed when its expiry is at or before now (expiresAt 200 with now 200 removes
     * it), or when its target is found in no level or fails the m_6084_ check. Each removal sends
     * the owner a remove packet naming both the UUID and the entity id stored when the mark was
     * made.
     */
    private static void cleanupExpiredEntries(MinecraftServer server, ServerPlayer owner, LinkedHashMap<UUID, MarkEntry> marks, long now) {
        Iterator<Map.Entry<UUID, MarkEntry>> it = marks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, MarkEntry> markEntry = it.next();
            UUID targetId = markEntry.getKey();
            MarkEntry entry = markEntry.getValue();

            // Looks in every level, so a target is still found after it moves to another
            // dimension.
            Entity target = findEntityByUuid(server, targetId);
            boolean expired = entry.expiresAt() <= now;
            boolean invalid = target == null || !target.m_6084_();
            if (!expired && !invalid) {
                continue;
            }

            syncRemoveToClient(owner, targetId, entry.targetEntityId());
            it.remove();
        }
    }

    /**
     * Sends the duration in ticks, not the server's absolute expiry tick.
     */
    private static void syncUpsertToClient(ServerPlayer player, Entity target, int glowDurationTicks) {
        NanosuitNetwork.sendToPlayer(
                player,
                SyncNanoVisorMarkedTargetsPacket.upsert(target.m_20148_(), target.m_19879_(), glowDurationTicks)
        );
    }

    private static void syncRemoveToClient(ServerPlayer player, UUID targetId, int targetEntityId) {
        NanosuitNetwork.sendToPlayer(player, SyncNanoVisorMarkedTargetsPacket.remove(targetId, targetEntityId));
    }

    /**
     * Returns the first match in the server's level order, or null when no level holds the UUID.
     * This runs for every mark of every tracked player on each tick.
     */
    private static Entity findEntityByUuid(MinecraftServer server, UUID targetId) {
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(targetId);
            if (entity != null) {
                return entity;
            }
        }

        return null;
    }

    // Overworld game time serves as the common clock for all dimensions
    private static long getNow(MinecraftServer server) {
        return server.m_129783_().m_46467_();
    }

    /**
     * expiresAt is an overworld game-time tick. targetEntityId is kept so a remove packet can
     * still name the entity after it can no longer be looked up.
     */
    private record MarkEntry(long expiresAt, int targetEntityId) {
    }
}
