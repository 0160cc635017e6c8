// Stand-in for Forge's tick events, posted at the start and end of each client, server and player tick.
package net.minecraftforge.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

public class TickEvent extends Event {
    public enum Phase { START, END }

    public enum Type { LEVEL, PLAYER, CLIENT, SERVER, RENDER }

    public final Type type;
    public final LogicalSide side;
    public final Phase phase;

    public TickEvent(Type type, LogicalSide side, Phase phase) {
        this.type = type;
        this.side = side;
        this.phase = phase;
    }

    public static class PlayerTickEvent extends TickEvent {
        public final Player player;

        public PlayerTickEvent(Phase phase, Player player) {
            // Picks the side from the player's level test, and SERVER when the level is null,
            // whereas Forge picks SERVER for a ServerPlayer and CLIENT otherwise.
            super(Type.PLAYER, player.m_9236_() != null && player.m_9236_().m_5776_() ? LogicalSide.CLIENT : LogicalSide.SERVER, phase);
            this.player = player;
        }
    }

    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) {
            super(Type.CLIENT, LogicalSide.CLIENT, phase);
        }
    }

    public static class ServerTickEvent extends TickEvent {
        private final net.minecraft.server.MinecraftServer server;

        public ServerTickEvent(Phase phase, net.minecraft.server.MinecraftServer server) {
            super(Type.SERVER, LogicalSide.SERVER, phase);
            this.server = server;
        }

        public net.minecraft.server.MinecraftServer getServer() {
            return server;
        }
    }

    public static class RenderTickEvent extends TickEvent {
        public final float renderTickTime;

        public RenderTickEvent(Phase phase, float renderTickTime) {
            super(Type.RENDER, LogicalSide.CLIENT, phase);
            this.renderTickTime = renderTickTime;
        }
    }
}
