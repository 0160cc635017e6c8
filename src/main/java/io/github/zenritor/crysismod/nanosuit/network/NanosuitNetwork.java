/*
 * Owns the mod's single SimpleChannel and its message registry, and gives the rest of the code two
 * send helpers: one to the server and one to a given player. register must run before any packet
 * is sent. It assigns ids in call order from a shared counter, so both sides must register the
 * same packets in the same order for the ids to line up. The channel accepts a peer only if its
 * protocol string equals this one, on both the client and the server.
 */
package io.github.zenritor.crysismod.nanosuit.network;

import io.github.zenritor.crysismod.nanovision.network.SetNanovisionActivePacket;
import io.github.zenritor.crysismod.nanovisor.network.RequestNanoVisorMarkTargetPacket;
import io.github.zenritor.crysismod.nanovisor.network.SetNanoVisorActivePacket;
import io.github.zenritor.crysismod.nanovisor.network.SyncNanoVisorMarkedTargetsPacket;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NanosuitNetwork {

    /**
     * Clients and servers with different values of this string refuse each other's channel.
     */
    private static final String PROTOCOL_VERSION = "1";

    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("crysismod", "main"),
        () -> PROTOCOL_VERSION,
        PROTOCOL_VERSION::equals,
        PROTOCOL_VERSION::equals
    );

    /**
     * Starts at 0, so the ten registrations below get ids 0 through 9 in source order. Inserting a
     * packet in the middle shifts every later id.
     */
    private static int packetId = 0;

    private NanosuitNetwork() {
    }

    public static void register() {
        // Each entry pairs a class with its encode, decode and handle methods, and each handler
        // decides which side its work runs on.
        CHANNEL.registerMessage(packetId++, ToggleNanosuitModePacket.class,
            ToggleNanosuitModePacket::encode,
            ToggleNanosuitModePacket::decode,
            ToggleNanosuitModePacket::handle);

        CHANNEL.registerMessage(packetId++, SyncNanosuitDataPacket.class,
            SyncNanosuitDataPacket::encode,
            SyncNanosuitDataPacket::decode,
            SyncNanosuitDataPacket::handle);

        CHANNEL.registerMessage(packetId++, RequestSprintBoostPacket.class,
            RequestSprintBoostPacket::encode,
            RequestSprintBoostPacket::decode,
            RequestSprintBoostPacket::handle);

        CHANNEL.registerMessage(packetId++, RequestEnhancedJumpPacket.class,
            RequestEnhancedJumpPacket::encode,
            RequestEnhancedJumpPacket::decode,
            RequestEnhancedJumpPacket::handle);

        CHANNEL.registerMessage(packetId++, SyncEnhancedJumpPacket.class,
            SyncEnhancedJumpPacket::encode,
            SyncEnhancedJumpPacket::decode,
            SyncEnhancedJumpPacket::handle);

        CHANNEL.registerMessage(packetId++, SyncPowerJumpDebugPacket.class,
            SyncPowerJumpDebugPacket::encode,
            SyncPowerJumpDebugPacket::decode,
            SyncPowerJumpDebugPacket::handle);

        CHANNEL.registerMessage(packetId++, SetNanoVisorActivePacket.class,
            SetNanoVisorActivePacket::encode,
            SetNanoVisorActivePacket::decode,
            SetNanoVisorActivePacket::handle);

        CHANNEL.registerMessage(packetId++, RequestNanoVisorMarkTargetPacket.class,
            RequestNanoVisorMarkTargetPacket::encode,
            RequestNanoVisorMarkTargetPacket::decode,
            RequestNanoVisorMarkTargetPacket::handle);

        CHANNEL.registerMessage(packetId++, SyncNanoVisorMarkedTargetsPacket.class,
            SyncNanoVisorMarkedTargetsPacket::encode,
            SyncNanoVisorMarkedTargetsPacket::decode,
            SyncNanoVisorMarkedTargetsPacket::handle);

        CHANNEL.registerMessage(packetId++, SetNanovisionActivePacket.class,
            SetNanovisionActivePacket::encode,
            SetNanovisionActivePacket::decode,
            SetNanovisionActivePacket::handle);
    }

    /**
     * Sends the packet from the client to the server, and its class must be one registered in
     * register.
     */
    public static void sendToServer(Object packet) {
        CHANNEL.sendToServer(packet);
    }

    public static void sendToPlayer(
        ServerPlayer player,
        Object packet
    ) {

        // The PLAYER distributor targets only this player's connection.
        CHANNEL.send(
            PacketDistributor.PLAYER.with(
                () -> player
            ),
            packet
        );
    }
}
