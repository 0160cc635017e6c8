/*
 * Server-side Forge event handlers for the nano visor, keyed by each player's UUID. Once per
 * server tick, after the tick's own work, the mark service is told to drop stale marks. On logout,
 * respawn and dimension change, the same three resets run in the same order: the visor flag, then
 * the nanovision state, then the player's target marks.
 */
package io.github.zenritor.crysismod.nanovisor.server;

import io.github.zenritor.crysismod.nanovision.server.NanovisionServerState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "crysismod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NanoVisorServerEvents {
    private NanoVisorServerEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Server tick events fire in both START and END phases; keeping only END runs the mark
        // cleanup once per tick instead of twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        NanoVisorTargetMarkService.tick(event.getServer());
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Entities that are not a ServerPlayer are ignored, because the stores below need the
        // ServerPlayer's UUID and its MinecraftServer.
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }

        NanoVisorServerState.clear(serverPlayer.m_20148_());
        NanovisionServerState.clear(serverPlayer.m_20148_());
        // The clear-all packet goes out only if the player list still finds this UUID; otherwise
        // only the server-side marks are dropped.
        NanoVisorTargetMarkService.clearPlayerMarks(serverPlayer.f_8924_, serverPlayer.m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }

        NanoVisorServerState.clear(serverPlayer.m_20148_());
        NanovisionServerState.clear(serverPlayer.m_20148_());
        NanoVisorTargetMarkService.clearPlayerMarks(serverPlayer.f_8924_, serverPlayer.m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // Same reset as logout, so no visor flag or marks carry over into the new dimension.
        NanoVisorServerState.clear(serverPlayer.m_20148_());
        NanovisionServerState.clear(serverPlayer.m_20148_());
        NanoVisorTargetMarkService.clearPlayerMarks(serverPlayer.f_8924_, serverPlayer.m_20148_());
    }
}
