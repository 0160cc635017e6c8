// Stand-in for Forge's SimpleChannel: each message is encoded into bytes, decoded on the other side of this
// process's connection and handed to its handler there.
package net.minecraftforge.network.simple;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class SimpleChannel {
    private record Registration<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                   Function<FriendlyByteBuf, M> decoder,
                                   BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Registration<?>> byType = new HashMap<>();
    private final Map<Integer, Registration<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (byId.containsKey(index) || byType.containsKey(messageType)) {
            throw new IllegalStateException("Packet " + messageType.getName() + " (" + index + ") registered twice on " + name);
        }
        Registration<M> registration = new Registration<>(index, messageType, encoder, decoder, messageConsumer);
        byType.put(messageType, registration);
        byId.put(index, registration);
    }

    public boolean isRegistered(Class<?> messageType) {
        return byType.containsKey(messageType);
    }

    @SuppressWarnings("unchecked")
    private <M> byte[] encode(M message) {
        Registration<M> registration = (Registration<M>) byType.get(message.getClass());
        if (registration == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on channel " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(registration.id());
        registration.encoder().accept(message, buf);
        return buf.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(byte[] bytes, NetworkDirection direction, ServerPlayer sender) {
        FriendlyByteBuf buf = new FriendlyByteBuf(bytes);
        Registration<M> registration = (Registration<M>) byId.get(buf.m_130242_());
        M decoded = registration.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        NetworkRegistry.recordDelivered((direction == NetworkDirection.PLAY_TO_SERVER ? "to server: " : "to client: ")
                + registration.type().getSimpleName() + " (" + bytes.length + " bytes)");
        registration.handler().accept(decoded, () -> context);
    }

    public <M> void sendToServer(M message) {
        byte[] bytes = encode(message);
        List<ServerPlayer> connected = NetworkRegistry.connectedPlayers();
        // Forge takes the sender from the connection the packet came in on, but here it is always
        // the first connected player, or null if none is connected.
        ServerPlayer sender = connected.isEmpty() ? null : connected.get(0);
        NetworkRegistry.enqueue(() -> deliver(bytes, NetworkDirection.PLAY_TO_SERVER, sender));
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        byte[] bytes = encode(message);
        // Each resolved player only adds one more delivery to this process's client, with no
        // sender, unlike Forge, which writes to each player's own connection.
        for (ServerPlayer ignored : target.players().get()) {
            NetworkRegistry.enqueue(() -> deliver(bytes, NetworkDirection.PLAY_TO_CLIENT, null));
        }
    }
}
