// Stand-in for Forge's NetworkRegistry and the connection between this process's client and server: packets
// are queued as bytes and delivered, decoded, to the other side by deliverPending.
package net.minecraftforge.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public final class NetworkRegistry {
    private static final List<Runnable> QUEUE = new ArrayList<>();
    private static final List<String> DELIVERED = new ArrayList<>();
    private static final List<ServerPlayer> CONNECTED = new ArrayList<>();

    private NetworkRegistry() {
    }

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                 Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        String version = networkProtocolVersion.get();
        if (!clientAcceptedVersions.test(version) || !serverAcceptedVersions.test(version)) {
            throw new IllegalStateException("Channel " + name + " refuses its own protocol version " + version);
        }
        return new SimpleChannel(name);
    }

    /** The client players connected to this process's server; a client-to-server packet's sender is the first. */
    public static synchronized void connect(ServerPlayer player) {
        CONNECTED.add(player);
    }

    public static synchronized void disconnect(ServerPlayer player) {
        CONNECTED.remove(player);
    }

    public static synchronized List<ServerPlayer> connectedPlayers() {
        return List.copyOf(CONNECTED);
    }

    public static synchronized void enqueue(Runnable delivery) {
        QUEUE.add(delivery);
    }

    public static synchronized void recordDelivered(String description) {
        DELIVERED.add(description);
    }

    /** Delivers every queued packet, including those sent by handlers while delivering; returns what was delivered. */
    public static List<String> deliverPending() {
        while (true) {
            List<Runnable> batch;
            synchronized (NetworkRegistry.class) {
                if (QUEUE.isEmpty()) {
                    List<String> delivered = new ArrayList<>(DELIVERED);
                    DELIVERED.clear();
                    return delivered;
                }
                batch = new ArrayList<>(QUEUE);
                QUEUE.clear();
            }
            batch.forEach(Runnable::run);
        }
    }
}
