// Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permission, and where its
// answers go (the player's chat, or the console log when there is no player).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;
    private final List<String> consoleOutput = new ArrayList<>();

    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public boolean m_6761_(int level) {
        return hasPermission(level);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public ServerLevel m_81372_() {
        return server == null ? null : server.m_129783_();
    }

    public Entity m_81373_() {
        return entity;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer m_230896_() {
        return getPlayer();
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here", null, -1);
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        return getPlayerOrException();
    }

    /**
     * allowLogging is ignored here; the game also reports the message to operators when it is
     * true.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        send(message.get().getString());
    }

    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        sendSuccess(message, allowLogging);
    }

    /**
     * Failure text gets a plain prefix here; the game colours it red instead.
     */
    public void sendFailure(Component message) {
        send("(failure) " + message.getString());
    }

    public void m_81352_(Component message) {
        sendFailure(message);
    }

    private void send(String text) {
        if (entity instanceof Player player) {
            player.m_213846_(Component.m_237113_(text));
        } else {
            consoleOutput.add(text);
        }
    }

    public List<String> consoleOutput() {
        return consoleOutput;
    }
}
