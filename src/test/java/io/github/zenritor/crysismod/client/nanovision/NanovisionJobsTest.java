/*
 * Drives NanoVision and related client features through the client test host as a player would:
 * key presses, client commands, screen clicks and rendered frames. Each test starts with the suit
 * on, full energy on client and server and the classic thermal preset. Each ends by switching
 * NanoVision off if it is still active and posting a logout event. The tests check toggling
 * (server state, effects, sound and overlay text), the post chain run in a level frame, settings
 * screens writing their TOML files, the pulse-centre extraction command, the profiler report and
 * the first-person arm replacement.
 */
package io.github.zenritor.crysismod.client.nanovision;

import static io.github.zenritor.crysismod.client.ClientTestHost.press;
import static io.github.zenritor.crysismod.client.ClientTestHost.clientPlayer;
import static io.github.zenritor.crysismod.client.ClientTestHost.frame;
import static io.github.zenritor.crysismod.client.ClientTestHost.levelFrame;
import static io.github.zenritor.crysismod.client.ClientTestHost.serverPlayer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.zenritor.crysismod.client.ClientTestHost;
import io.github.zenritor.crysismod.nanovision.server.NanovisionServerState;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import io.github.zenritor.crysismod.client.gui.ArmorModeOverlaySettingsScreen;
import io.github.zenritor.crysismod.client.gui.NanovisionSettingsScreen;
import io.github.zenritor.crysismod.client.nanogeo.NanoGeoArmorModePulseCenterExtractor;
import io.github.zenritor.crysismod.client.nanogeo.NanoGeoArmorModePulseCenters;
import io.github.zenritor.crysismod.client.nanogeo.NanoGeoClientConfig;
import io.github.zenritor.crysismod.client.nanovision.debug.NanovisionPerformanceProfiler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NanovisionJobsTest {
    @BeforeEach
    void suitOnNanovisionOff() {
        ClientTestHost.start();
        ClientTestHost.wearSuit(true);
        ClientTestHost.energy(clientPlayer()).setEnergy(100.0F);
        ClientTestHost.energy(serverPlayer()).setEnergy(100.0F);
        // Pinned so that the composite uniform check compares against the classic preset's values.
        NanovisionConfig.setThermalVisualPreset(ThermalVisualPreset.CLASSIC);
    }

    @AfterEach
    void nanovisionOff() {
        // The key turns it off on the server too; logout then frees the post chain and targets.
        if (NanovisionController.isActive()) {
            press("key.crysismod.toggle_nanovision");
        }
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(clientPlayer()));
    }

    @Test
    void toggleKeyTurnsNanovisionOnWithServerStateNightVisionOverlayAndSound() {
        // Empties the sound record first, so the later check sees only sounds played by
        // activation.
        Minecraft.m_91087_().m_91106_().drainPlayed();
        // press returns the packet lines delivered during the key press; they are searched here
        // for the activation packet.
        List<String> delivered = press("key.crysismod.toggle_nanovision");
        assertTrue(NanovisionController.isActive());
        assertTrue(delivered.stream().anyMatch(line -> line.contains("SetNanovisionActivePacket")), delivered.toString());
        assertTrue(NanovisionServerState.isActive(serverPlayer()));
        float energy = ClientTestHost.energy(serverPlayer()).getEnergy();
        ClientTestHost.serverTick();
        assertTrue(ClientTestHost.energy(serverPlayer()).getEnergy() < energy, "nanovision drains energy on the server");
        assertTrue(clientPlayer().m_21124_(MobEffects.f_19611_) != null, "night vision on the client");
        assertFalse(Minecraft.m_91087_().m_91106_().drainPlayed().isEmpty(), "activation sound");
        assertTrue(frame().texts().stream().anyMatch(text -> text.toLowerCase().contains("nanovision")), "activation overlay");

        press("key.crysismod.toggle_nanovision");
        assertFalse(NanovisionController.isActive());
        assertFalse(NanovisionServerState.isActive(serverPlayer()));
        assertTrue(clientPlayer().m_21124_(MobEffects.f_19611_) == null);
    }

    @Test
    void levelFrameMarksTheMobsInViewAndRunsTheClassicChainWithThePresetUniforms() {
        // The mob spawned 4 blocks along +Z from the player gives the thermal marker pass
        // something in view to draw.
        ClientTestHost.spawn(EntityType.f_20501_, clientPlayer().m_20185_(), clientPlayer().m_20186_(), clientPlayer().m_20189_() + 4.0D);
        press("key.crysismod.toggle_nanovision");
        // Counts chains before the frame so the test can pick the one that frame created, the last
        // in the list.
        int chainsBefore = PostChain.created().size();
        levelFrame();
        assertEquals(chainsBefore + 1, PostChain.created().size());
        PostChain chain = PostChain.created().get(PostChain.created().size() - 1);
        assertEquals("crysismod:shaders/post/nanovision_post.json", chain.m_110022_());
        List<String> passes = chain.passes().stream().map(PostPass::m_110064_).toList();
        assertTrue(passes.contains("crysismod:nanovision_composite"), passes.toString());
        // A processedCount of 1 on every pass means the frame ran the chain exactly once.
        assertTrue(chain.passes().stream().allMatch(pass -> pass.processedCount() == 1), "every pass ran once");
        PostPass composite = chain.passes().stream().filter(p -> p.m_110064_().equals("crysismod:nanovision_composite")).findFirst().orElseThrow();
        // The composite pass's HotBlockOpacity uniform must carry the configured opacity, within
        // float rounding.
        assertEquals((float) NanovisionConfig.thermalHotBlockOpacity(), composite.m_110074_().m_108952_("HotBlockOpacity").floatValues()[0], 1.0E-6F);
        assertTrue(io.github.zenritor.crysismod.client.nanovision.thermal.ThermalMarkerRenderTarget.hasSourcesRenderedThisFrame(),
                "the zombie's marker was drawn");
    }

    /**
     * Finds the first widget on the open screen whose label starts with the given text; on failure
     * the error lists every label the screen had.
     */
    private static AbstractWidget widget(String labelStart) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        return screen.widgets().stream().filter(w -> w.m_6035_().getString().startsWith(labelStart)).findFirst()
                .orElseThrow(() -> new AssertionError("no widget " + labelStart + " in "
                        + screen.widgets().stream().map(w -> w.m_6035_().getString()).toList()));
    }

    /**
     * Sends a press, then a release, with button 0 at the widget's centre.
     */
    private static void click(AbstractWidget widget) {
        double x = widget.m_252754_() + widget.m_5711_() / 2.0D;
        double y = widget.m_252907_() + widget.m_93694_() / 2.0D;
        Screen screen = Minecraft.m_91087_().f_91080_;
        screen.m_6375_(x, y, 0);
        screen.m_6348_(x, y, 0);
    }

    /**
     * Reads the file straight from the config directory, so assertions see what was saved to disk
     * rather than the in-memory value.
     */
    private static String configFile(String name) throws IOException {
        return Files.readString(FMLPaths.CONFIGDIR.get().resolve(name));
    }

    @Test
    void settingsCommandOpensTheScreenWhoseTogglesWriteTheConfigAndWhosePreviewRenders() throws IOException {
        ClientTestHost.clientCommand("nanovision settings");
        assertInstanceOf(NanovisionSettingsScreen.class, Minecraft.m_91087_().f_91080_);
        click(widget("Targets"));
        boolean before = NanovisionConfig.thermalMarkerRenderAnimals();
        click(widget("Render animals"));
        assertEquals(!before, NanovisionConfig.thermalMarkerRenderAnimals());
        // The saved line must already show the new value, so the toggle writes through to the TOML
        // file at once.
        assertTrue(configFile("nanovision-client.toml").contains("thermalMarkerRenderAnimals = " + !before));
        // frame() returns the texts drawn in one rendered frame; the preview label must appear and
        // its failure label must not.
        List<String> texts = frame().texts();
        assertTrue(texts.contains("Live warm-class preview"), texts.toString());
        assertFalse(texts.contains("Preview shader unavailable"), "the preview rendered its frame");
        // Toggled back so later tests start from the original setting; Done then closes the
        // screen.
        click(widget("Render animals"));
        click(widget("Done"));
        assertEquals(null, Minecraft.m_91087_().f_91080_);
    }

    @Test
    void armorModeSettingsOpenTheOverlayScreenAndExtractionWritesTheCentresFile() throws IOException {
        ClientTestHost.clientCommand("armormode settings");
        assertInstanceOf(ArmorModeOverlaySettingsScreen.class, Minecraft.m_91087_().f_91080_);
        boolean before = NanoGeoClientConfig.armorModePulseEnabled();
        click(widget("Pulses"));
        assertEquals(!before, NanoGeoClientConfig.armorModePulseEnabled());
        assertTrue(configFile("nanogeo-client.toml").contains("armorModePulseEnabled = " + !before));
        // The second click restores the pulse setting before the preview is checked.
        click(widget("Pulses"));
        assertTrue(frame().texts().contains("Live overlay preview"));
        assertNotNull(((ArmorModeOverlaySettingsScreen) Minecraft.m_91087_().f_91080_).previewTexture(), "preview texture");
        // Closes the settings screen before the extraction command runs.
        Minecraft.m_91087_().m_91152_(null);

        try {
            // Both output paths are deleted in finally and the centres reloaded, so later tests
            // read the bundled centres.
            ClientTestHost.clientCommand("armormode extract_pulse_centers");
            // The command answers its source, here the player the launcher runs commands as.
            List<String> chat = serverPlayer().drainMessages();
            assertTrue(chat.stream().anyMatch(line -> line.contains("Armor Mode pulse centers")), chat.toString());
            assertTrue(Files.isRegularFile(NanoGeoArmorModePulseCenterExtractor.FROZEN_OUTPUT_PATH));
        } finally {
            Files.deleteIfExists(NanoGeoArmorModePulseCenterExtractor.FROZEN_OUTPUT_PATH);
            Files.deleteIfExists(NanoGeoArmorModePulseCenterExtractor.RESOURCE_OUTPUT_PATH);
            NanoGeoArmorModePulseCenters.INSTANCE.reload(ResourceManager.CLASSPATH);
        }
    }

    @Test
    void profilerStartStatusStopWritesTheReportFileAndChatLine() throws IOException {
        press("key.crysismod.toggle_nanovision");
        clientPlayer().drainMessages();
        // A 60-frame capture; after two level frames the status reports 2/60.
        assertTrue(NanovisionPerformanceProfiler.start(60).startsWith("NanoVision profiler started for 60"));
        levelFrame();
        levelFrame();
        assertTrue(NanovisionPerformanceProfiler.status().contains("capturing 2/60"), NanovisionPerformanceProfiler.status());
        // The report file is read right after requestStop, so the stop must already have written
        // it.
        NanovisionPerformanceProfiler.requestStop();
        Path report = FMLPaths.GAMEDIR.get().resolve("nanovision-profile-latest.txt");
        assertTrue(Files.readString(report).contains("post.composite"), "the report times the post passes");
        // The chat line must name the report's path.
        assertTrue(clientPlayer().drainMessages().stream().anyMatch(line -> line.contains(report.toString())));
        assertTrue(NanovisionPerformanceProfiler.status().startsWith("NanoVision profiler idle"));
    }

    /** Records the render types asked of it, as the game's buffer source would hand them out. */
    private static final class RecordingBuffers extends MultiBufferSource.BufferSource {
        final List<String> types = new ArrayList<>();

        RecordingBuffers() {
            // An empty map gives no dedicated buffers, so every render type shares the one
            // 256-byte builder.
            super(new BufferBuilder(256), java.util.Map.of());
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            types.add(renderType.toString());
            return super.m_6299_(renderType);
        }
    }

    @Test
    void wornSuitReplacesTheVanillaFirstPersonArm() {
        RecordingBuffers buffers = new RecordingBuffers();
        boolean replaced = false;
        // The handler waits a few frames after the suit is first seen before it takes over.
        for (int frame = 0; frame < 20 && !replaced; frame++) {
            // Retried for up to 20 frames, stopping at the first call that reports the vanilla arm
            // replaced.
            replaced = ForgeHooksClient.renderSpecificFirstPersonArm(new PoseStack(), buffers, 15728880, clientPlayer(), HumanoidArm.RIGHT);
        }
        assertTrue(replaced, "the nanosuit arm cancels the vanilla arm");
        // The replacement drew with a render type whose name contains nanosuit.
        assertTrue(buffers.types.stream().anyMatch(type -> type.contains("nanosuit")), buffers.types.toString());

        // With the suit off, the same call returns false, so the vanilla arm is drawn again.
        ClientTestHost.wearSuit(false);
        assertFalse(ForgeHooksClient.renderSpecificFirstPersonArm(new PoseStack(), buffers, 15728880, clientPlayer(), HumanoidArm.RIGHT));
    }
}
