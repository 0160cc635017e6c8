// Stand-in for Forge's PacketDistributor: which client players a server packet goes to.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Only PLAYER and ALL exist here, while Forge also has targets such as SERVER, DIMENSION and NEAR.
 */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> List.of(player));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(ignored -> NetworkRegistry.connectedPlayers());

    private final Function<T, List<ServerPlayer>> resolver;

    private PacketDistributor(Function<T, List<ServerPlayer>> resolver) {
        this.resolver = resolver;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> resolver.apply(input.get()));
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> resolver.apply(null));
    }

    public record PacketTarget(Supplier<List<ServerPlayer>> players) {
    }
}
