// Stand-in for Minecraft's MinecraftServer: one overworld, its players and its command dispatcher; work
// handed to execute runs on the next server tick.
package net.minecraft.server;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

import java.util.ArrayList;
import java.util.List;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final List<Runnable> pending = new ArrayList<>();
    private int tickCount;

    public ServerLevel m_129783_() {
        return overworld;
    }

    public Iterable<ServerLevel> m_129785_() {
        return List.of(overworld);
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public Commands m_129892_() {
        return commands;
    }

    public int m_129921_() {
        return tickCount;
    }

    /**
     * Always queues the task for runPending, even when called on the server thread, where
     * Minecraft's server runs it at once.
     */
    public void execute(Runnable runnable) {
        synchronized (pending) {
            pending.add(runnable);
        }
    }

    public void runPending() {
        List<Runnable> work;
        synchronized (pending) {
            work = new ArrayList<>(pending);
            pending.clear();
        }
        work.forEach(Runnable::run);
    }

    public void countTick() {
        tickCount++;
    }
}
