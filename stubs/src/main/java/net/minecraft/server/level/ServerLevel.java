// Stand-in for Minecraft's ServerLevel.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import java.util.List;
import java.util.UUID;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public Entity m_8791_(UUID id) {
        for (Entity entity : entities()) {
            if (entity.m_20148_().equals(id)) {
                return entity;
            }
        }
        return null;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        return entities().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }
}
