// Stand-in for Minecraft's PlayerList: the players on the server.
package net.minecraft.server.players;

import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer player : players) {
            if (player.m_36316_().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }
}
