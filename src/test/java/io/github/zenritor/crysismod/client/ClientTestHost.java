package io.github.zenritor.crysismod.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.github.zenritor.crysismod.client.gui.CrysisHudEditScreen;
import io.github.zenritor.crysismod.client.minimap.config.NanoMinimapClientConfig;
import io.github.zenritor.crysismod.nanosuit.energy.INanosuitEnergy;
import io.github.zenritor.crysismod.nanosuit.energy.NanosuitCapabilities;
import io.github.zenritor.crysismod.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import io.github.zenritor.crysismod.TestHost;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkRegistry;

/**
 * The launcher world of TestHost, seen from the client-side tests.
 */
public final class ClientTestHost {
    /**
     * The same host as TestHost, so client tests and TestHost tests share one world.
     */
    private static Main host;
    private static MinecraftServer server;
    private static CommandDispatcher<CommandSourceStack> clientCommands;

    private ClientTestHost() {
    }

    public static synchronized void boot() {
        // A non-null server marks boot as done; it is checked under the class lock.
        if (server != null) {
            return;
        }
        host = TestHost.get();
        server = host.server();
        clientCommands = host.clientCommands();
        // No GL context in tests: the minimap's stencil mask is the one HUD path that calls GL directly.
        NanoMinimapClientConfig.setDebugDisableMinimapMask(true);
    }

    /** Boots once, then starts a test from no open screen and no modifier keys held. */
    public static void start() {
        boot();
        // Reset before each test because the client outlives every single test.
        Minecraft.m_91087_().m_91152_(null);
        net.minecraft.client.gui.screens.Screen.setModifierKeys(false, false);
    }

    /** The players of now: a respawn replaces them. */
    public static ServerPlayer serverPlayer() {
        boot();
        // Fetched on each call and never cached, because a respawn replaces the player.
        return host.serverPlayer();
    }

    public static LocalPlayer clientPlayer() {
        boot();
        return host.clientPlayer();
    }

    public static INanosuitEnergy energy(Player player) {
        return player.getCapability(NanosuitCapabilities.NANOSUIT_ENERGY).orElseThrow();
    }

    /** Both sides of the player wear the full suit (or nothing, when off). */
    public static void wearSuit(boolean on) {
        boot();
        // Both sides are set directly, without packets, so their equipment matches at once.
        for (Player player : List.of(serverPlayer(), clientPlayer())) {
            player.m_8061_(EquipmentSlot.HEAD, on ? new ItemStack(ModItems.NANOGEO_NANOSUIT_HELMET.get()) : ItemStack.f_41583_);
            player.m_8061_(EquipmentSlot.CHEST, on ? new ItemStack(ModItems.NANOGEO_NANOSUIT_CHESTPLATE.get()) : ItemStack.f_41583_);
            player.m_8061_(EquipmentSlot.LEGS, on ? new ItemStack(ModItems.NANOGEO_NANOSUIT_LEGGINGS.get()) : ItemStack.f_41583_);
            player.m_8061_(EquipmentSlot.FEET, on ? new ItemStack(ModItems.NANOGEO_NANOSUIT_BOOTS.get()) : ItemStack.f_41583_);
        }
    }

    /** Both players' main hands and inventories emptied. */
    public static void emptyHandsAndInventory() {
        for (Player player : List.of(serverPlayer(), clientPlayer())) {
            player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            // Fills every main-inventory slot; the armour slots are left as they are.
            java.util.Collections.fill(player.m_150109_().items(), ItemStack.f_41583_);
        }
    }

    /** A mob at this position on both sides, sharing one id; returns the client one. */
    public static Entity spawn(EntityType<?> type, double x, double y, double z) {
        boot();
        return host.spawn(type, x, y, z);
    }

    /** One press of a key mapping: down with one click, one client tick, up again; returns the packets delivered. */
    public static List<String> press(String mapping) {
        KeyMapping.byName(mapping).press();
        // The tick runs while the key is still down, so the press is seen; the packets from that
        // tick are returned.
        List<String> delivered = new ArrayList<>(clientTick());
        // Released after the tick so the press counts only once.
        KeyMapping.byName(mapping).setDown(false);
        return delivered;
    }

    /** One client tick, then packets delivered. */
    public static List<String> clientTick() {
        boot();
        host.clientTick();
        // Pending packets are delivered after the tick so that handlers see what it did.
        return NetworkRegistry.deliverPending();
    }

    /** One server tick, then packets delivered. */
    public static List<String> serverTick() {
        boot();
        host.serverTick();
        return NetworkRegistry.deliverPending();
    }

    /** One HUD frame as the launcher draws it; returns what was drawn. */
    public static GuiGraphics frame() {
        boot();
        return host.frame();
    }

    /**
     * One whole frame: the level part the launcher runs under a GL context (the tests choose
     * settings that keep it off direct GL calls), then the HUD frame.
     */
    public static GuiGraphics levelFrame() {
        boot();
        return host.frame(true);
    }

    /** A level frame; returns the launcher's two lines for the player if it was drawn: its visible parts, its vertices per render type. */
    public static List<String> playerDrawn() {
        levelFrame();
        List<String> drawn = Minecraft.m_91087_().m_91290_().drainDrawn();
        // drawn holds pairs of lines, so the search steps by two and matches only on the first
        // line of a pair.
        for (int at = 0; at < drawn.size(); at += 2) {
            if (drawn.get(at).startsWith("drawn Dev ")) {
                return drawn.subList(at, at + 2);
            }
        }
        // Empty when the player was not drawn in this frame.
        return List.of();
    }

    /** Runs a chat command through the client dispatcher; returns the chat lines shown, or brigadier's error. */
    public static List<String> clientCommand(String command) {
        boot();
        List<String> out = new ArrayList<>();
        try {
            // Runs with permission level 0. Only syntax errors become a returned line; any other
            // exception propagates.
            clientCommands.execute(command, new CommandSourceStack(server, serverPlayer(), 0));
        } catch (CommandSyntaxException e) {
            out.add("error: " + e.getMessage());
        }
        // The chat is closed before the messages are read.
        host.closeChat();
        out.addAll(clientPlayer().drainMessages());
        return out;
    }

    public static CrysisHudEditScreen openHudEditor() {
        CrysisHudEditScreen screen = new CrysisHudEditScreen(null);
        Minecraft.m_91087_().m_91152_(screen);
        return screen;
    }
}
