package io.github.zenritor.crysisscopeadspatch.debug;

import static io.github.zenritor.crysismod.client.ClientTestHost.clientPlayer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.zenritor.crysismod.TestHost;
import io.github.zenritor.crysismod.client.ClientTestHost;
import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;
import io.github.zenritor.crysismod.client.nanovision.NanovisionController;
import io.github.zenritor.crysismod.client.nanovision.ThermalVisualPreset;
import io.github.zenritor.crysismod.registry.ModItems;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * The launcher world for the comparative profiler's rule tests: the suit worn, nanovision off, no shader
 * pack, and the profiler's commands on a dispatcher of their own (the launcher's Mixin adds them to
 * /crysismod; NanovisionComparativeJobsTest drives that).
 */
abstract class ComparativeProfilerWorld {
    /**
     * Report path under the game folder; set again in each setup once the host has started.
     */
    static Path latest;
    /**
     * Holds every chat line seen through reply() in one test; cleared in setup.
     */
    static final List<String> chat = new ArrayList<>();
    private static CommandDispatcher<CommandSourceStack> commands;

    @BeforeEach
    void suitOnNanovisionOffNoShaderPack() throws IOException {
        ClientTestHost.start();
        latest = FMLPaths.GAMEDIR.get().resolve("nanovision-compare-latest.txt");
        ClientTestHost.wearSuit(true);
        // Something in the main hand: the launcher's level frame then draws no first-person arm,
        // whose thermal target calls GL directly.
        clientPlayer().m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.NANOGEO_NANOSUIT_HELMET.get()));
        ClientTestHost.energy(clientPlayer()).setEnergy(100.0F);
        ClientTestHost.energy(ClientTestHost.serverPlayer()).setEnergy(100.0F);
        // Fixed preset so a preset left by an earlier test cannot change the run.
        NanovisionConfig.setThermalVisualPreset(ThermalVisualPreset.CLASSIC);
        // Old report removed so a test reading it sees only its own run.
        Files.deleteIfExists(latest);
        // A fresh dispatcher each test; the root literal is registered before the profiler's
        // commands.
        commands = new CommandDispatcher<>();
        commands.register(Commands.m_82127_("crysismod"));
        NanovisionComparativeCommands.register(commands);
        // Earlier messages are drained so chat holds only this test's lines.
        clientPlayer().drainMessages();
        chat.clear();
    }

    @AfterEach
    void stopEverything() throws InterruptedException {
        // A run left going would turn the next test's start into a mere status report.
        if (NanovisionComparativeProfiler.running()) {
            NanovisionComparativeProfiler.stopV3();
        }
        if (ShaderpackStatus.enabled()) {
            TestHost.run("shaderpack off");
            // The mod's own shader-pack check keeps its answer for 250 ms.
            Thread.sleep(300L);
        }
        // Nanovision is switched back off so the next test starts with it off.
        if (NanovisionController.isActive()) {
            toggleNanovision();
        }
        clientPlayer().m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(clientPlayer()));
    }

    /**
     * Runs a client command; returns its reply (the last chat line), or brigadier's error. The chat
     * lines shown on the way are kept in {@link #chat}.
     */
    static String reply(String input) {
        try {
            commands.execute(input, new CommandSourceStack(null, clientPlayer(), 0));
        } catch (CommandSyntaxException e) {
            // Syntax errors, such as a frame count out of range, come back as text rather than
            // failing the test.
            return "error: " + e.getMessage();
        }
        chat.addAll(clientPlayer().drainMessages());
        // A command that said nothing returns the previous line; with no chat line at all this
        // throws IndexOutOfBoundsException.
        return chat.get(chat.size() - 1);
    }

    /** Whole launcher frames, each inside a profiler frame. */
    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Each level frame is bracketed by beginFrame and endFrame.
            NanovisionComparativeProfiler.Token frame = NanovisionComparativeProfiler.beginFrame();
            ClientTestHost.levelFrame();
            NanovisionComparativeProfiler.endFrame(frame);
        }
    }

    static void toggleNanovision() {
        KeyMapping.byName("key.crysismod.toggle_nanovision").press();
        // The press only takes effect on a client tick; the key is released after so the next
        // press counts again.
        ClientTestHost.clientTick();
        KeyMapping.byName("key.crysismod.toggle_nanovision").setDown(false);
    }

    /** The Oculus stand-in's pack in use, as the launcher's line puts it; none again after the test. */
    static void shaderPackInUse(String name) {
        TestHost.run("shaderpack " + name);
    }
}
