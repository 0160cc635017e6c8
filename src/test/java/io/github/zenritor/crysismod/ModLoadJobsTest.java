/*
 * Integration tests that all run against the one launcher world held by TestHost. The first test
 * checks loaded mods, registries and config files, then rewrites a server config value, reloads it
 * and restores it. It also checks that a repeated client init registers nothing twice. The second
 * drives the crysismod client commands and reads the config values they change. The third starts
 * the launcher in its own process and checks its printed output. The first two tests share state
 * through the shared world, so they restore the values they alter.
 */
package io.github.zenritor.crysismod;

import static io.github.zenritor.crysismod.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.zenritor.crysismod.client.CrysisModClientBootstrap;
import io.github.zenritor.crysismod.client.gui.CrysisHudEditScreen;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitServerConfig;
import io.github.zenritor.crysismod.nanovisor.config.NanoVisorClientConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModLoadJobsTest {
    /**
     * A substring match on any line, so surrounding text in the output doesn't matter.
     */
    private static boolean said(List<String> out, String text) {
        return out.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void bothModsLoadWithTheirRegistriesConfigsAndClientParts() throws Exception {
        // A list comparison, so load order counts as well as membership.
        assertEquals(List.of("crysismod", "crysisscopefix"), TestHost.get().loadedMods());
        assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation("crysismod", "nanogeo_nanosuit_boots")));
        assertEquals(8, ForgeRegistries.SOUND_EVENTS.getKeys().size());

        List<String> files = ModConfig.all().stream().filter(config -> config.getModId().equals("crysismod"))
                .map(ModConfig::getFileName).toList();
        // Only crysismod's configs are counted; on failure the message lists the file names found.
        assertEquals(7, files.size(), files.toString());
        for (String file : files) {
            assertTrue(Files.exists(FMLPaths.CONFIGDIR.get().resolve(file)), file);
        }
        Path server = FMLPaths.CONFIGDIR.get().resolve("nanosuit-server.toml");
        // The default must be on disk before the edit below can replace it.
        assertTrue(Files.readString(server).contains("regenPerTick = 1.2"));
        ModConfig serverConfig = ModConfig.all().stream().filter(config -> config.getFileName().equals("nanosuit-server.toml")).findFirst().orElseThrow();
        // The finally block writes 1.2 back and reloads even if the assertion fails, so the other
        // tests still see the default.
        try {
            Files.writeString(server, Files.readString(server).replace("regenPerTick = 1.2", "regenPerTick = 2.5"));
            serverConfig.reload();
            assertEquals(2.5D, NanosuitServerConfig.energyRegenPerTick(), 1.0E-6);
        } finally {
            Files.writeString(server, Files.readString(server).replace("regenPerTick = 2.5", "regenPerTick = 1.2"));
            serverConfig.reload();
        }

        IEventBus modBus = FMLJavaModLoadingContext.forMod("crysismod").getModEventBus();
        // The bootstrap has already run at load, so this is a second init on the same bus.
        CrysisModClientBootstrap.init(modBus);
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        modBus.post(keys);
        assertEquals(10, keys.getRegistered().size(), "each key mapping once, even after a second init");
        // An empty provider only lets the event be built; no shader source is read here.
        RegisterShadersEvent shaders = new RegisterShadersEvent(new net.minecraft.server.packs.resources.ResourceProvider() {
        });
        modBus.post(shaders);
        // Equal distinct and total counts mean no shader was registered twice, compared by string
        // form.
        assertEquals(shaders.shaders().stream().map(Object::toString).distinct().count(), shaders.shaders().size());
        RegisterClientReloadListenersEvent reloads = new RegisterClientReloadListenersEvent();
        modBus.post(reloads);
        // Likewise, each reload listener appears once.
        assertEquals(reloads.getListeners().stream().distinct().count(), reloads.getListeners().size());
    }

    @Test
    void crysismodClientCommands() {
        // Output from the command serves only as the failure message if the screen did not open.
        List<String> opened = run("/crysismod ui_edit");
        assertInstanceOf(CrysisHudEditScreen.class, Minecraft.m_91087_().f_91080_, opened.toString());
        run("close");

        List<String> arrow = run("/crysismod visor_zoom_arrow start 10 20", "/crysismod visor_zoom_arrow print");
        // Print shows both coordinates to two decimals, so start 10 20 reads as (10.00, 20.00).
        assertTrue(said(arrow, "start=(10.00, 20.00)"), arrow.toString());
        run("/crysismod visor_zoom_arrow end 30 40");
        assertEquals(30.0D, NanoVisorClientConfig.visorZoomArrowEndX(), 1.0E-6);
        run("/crysismod visor_zoom_arrow reset");
        // Reset brings the start back to its default.
        assertEquals(NanoVisorClientConfig.DEFAULT_VISOR_ZOOM_ARROW_START_X, NanoVisorClientConfig.visorZoomArrowStartX(), 1.0E-6);

        // A non-default start is set first, so reset_all has something to undo.
        run("/crysismod visor_zoom_arrow start 11 12");
        List<String> reset = run("/crysismod config reset_all");
        assertTrue(said(reset, "configs reset to defaults"), reset.toString());
        assertEquals(NanoVisorClientConfig.DEFAULT_VISOR_ZOOM_ARROW_START_X, NanoVisorClientConfig.visorZoomArrowStartX(), 1.0E-6);
        // A start x of 5000 must produce a command error rather than being stored.
        assertTrue(said(run("/crysismod visor_zoom_arrow start 5000 0"), "command error"));
    }

    /** The README's start: the launcher in its own JVM, reading input lines from standard input until they end. */
    @Test
    void launcherProcessRunsAJobFromInputLines(@TempDir Path runDir) throws Exception {
        // A fresh process: equips the four suit pieces, presses the armor toggle, runs five ticks,
        // then asks for status.
        String output = TestHost.launch(runDir, "equip crysismod:nanogeo_nanosuit_helmet", "equip crysismod:nanogeo_nanosuit_chestplate",
                "equip crysismod:nanogeo_nanosuit_leggings", "equip crysismod:nanogeo_nanosuit_boots",
                "key key.crysismod.toggle_armor", "tick 5", "/nanosuit status");
        assertTrue(output.contains("constructed mod crysismod"), output);
        // The key press must have sent the mode packet to the server.
        assertTrue(output.contains("to server: ToggleNanosuitModePacket"), output);
        // After the ticks, status reports armor mode with the full set worn.
        assertTrue(output.contains("mode=ARMOR sprintReady=true fullSet=true"), output);
    }
}
