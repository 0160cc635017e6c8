/*
 * Applies a server sync packet to the local player's suit capability on the client. Energy, mode
 * and sprint-boost readiness are copied from the packet, and the previous mode is read first so
 * that a mode change can be detected. A change into CLOAK plays a UI sound; every other transition
 * is silent. Nothing happens when there is no local player or the capability is absent.
 */
package io.github.zenritor.crysismod.nanosuit.client;

import io.github.zenritor.crysismod.nanosuit.NanosuitMode;
import io.github.zenritor.crysismod.nanosuit.energy.INanosuitEnergy;
import io.github.zenritor.crysismod.nanosuit.energy.NanosuitCapabilities;
import io.github.zenritor.crysismod.nanosuit.network.SyncNanosuitDataPacket;
import io.github.zenritor.crysismod.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;

public final class ClientNanosuitPacketHandlers {
    private ClientNanosuitPacketHandlers() {
    }

    public static void handleSyncNanosuitData(SyncNanosuitDataPacket packet) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return;
        }

        player.getCapability(NanosuitCapabilities.NANOSUIT_ENERGY).ifPresent((INanosuitEnergy data) -> {
            // This must be read before setMode; read afterwards, it would equal the packet's mode
            // and the sound check would never fire.
            NanosuitMode oldMode = data.getMode();
            data.setEnergy(packet.getEnergy());
            data.setMode(packet.getMode());
            data.setSprintBoostReady(packet.isSprintBoostReady());
            playModeSoundIfNeeded(player, oldMode, packet.getMode());
        });
    }

    private static void playModeSoundIfNeeded(Player player, NanosuitMode oldMode, NanosuitMode newMode) {
        // A sync that only updates energy or boost readiness keeps the same mode and plays
        // nothing.
        if (oldMode == newMode) {
            return;
        }

        if (newMode == NanosuitMode.CLOAK) {
            playUiSound(ModSounds.CLOAK_ENGAGED.get(), 1.0F);
        }
    }

    private static void playUiSound(SoundEvent soundEvent, float pitch) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Returns early when this getter yields null, so the play call below is never made on
        // null.
        if (minecraft.m_91106_() == null) {
            return;
        }

        minecraft.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(soundEvent, pitch));
    }
}
