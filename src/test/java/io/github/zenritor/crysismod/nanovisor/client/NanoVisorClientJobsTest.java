/*
 * Client tests run in the shared client host with the suit worn, covering the visor toggle, target
 * marking, zoom and the settings screen. Each test starts with the visor off, because the visor
 * state is static and outlives a test. Key presses go through press or run, which return the
 * delivered packet lines; those lines, the client's marked set, the glow flag, crosshair events
 * and frame output show whether a step took effect. Entities spawned and config values changed are
 * put back at the end of each test so later tests start clean.
 */
package io.github.zenritor.crysismod.nanovisor.client;

import static io.github.zenritor.crysismod.TestHost.run;
import static io.github.zenritor.crysismod.client.ClientTestHost.press;
import static io.github.zenritor.crysismod.client.ClientTestHost.clientPlayer;
import static io.github.zenritor.crysismod.client.ClientTestHost.clientTick;
import static io.github.zenritor.crysismod.client.ClientTestHost.frame;
import static io.github.zenritor.crysismod.client.ClientTestHost.serverPlayer;
import static io.github.zenritor.crysismod.client.ClientTestHost.serverTick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.zenritor.crysismod.client.ClientTestHost;
import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;
import io.github.zenritor.crysismod.nanovisor.config.NanoVisorClientConfig;
import io.github.zenritor.crysismod.nanovisor.server.NanoVisorServerState;

import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NanoVisorClientJobsTest {
    @BeforeEach
    void visorOffSuitOn() {
        ClientTestHost.start();
        ClientTestHost.wearSuit(true);
        // The key is a toggle, so it is pressed only when the visor is on; an unconditional press
        // would switch an off visor on.
        if (NanoVisorState.isVisorActive()) {
            press("key.crysismod.toggle_nano_visor");
        }
    }

    private static boolean delivered(List<String> lines, String text) {
        // Unlike the server test's check, the text must start the line, so "to server: ..." and
        // "to client: ..." lines are told apart.
        return lines.stream().anyMatch(line -> line.startsWith(text));
    }

    private static boolean crosshairDrawn() {
        Minecraft minecraft = Minecraft.m_91087_();
        GuiGraphics graphics = new GuiGraphics(427, 240);
        // Forge's post returns true when a handler cancelled the Pre event, so the negation reads
        // "the crosshair would be drawn".
        return !MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(minecraft.m_91268_(), graphics, 0.0F, VanillaGuiOverlay.CROSSHAIR.type()));
    }

    @Test
    void visorKeyTogglesTheServerStateHudAndCrosshair() {
        assertTrue(crosshairDrawn());
        assertTrue(delivered(press("key.crysismod.toggle_nano_visor"), "to server: SetNanoVisorActivePacket"));
        assertTrue(NanoVisorState.isVisorActive());
        assertTrue(NanoVisorServerState.isActive(serverPlayer()));
        assertFalse(crosshairDrawn(), "the visor hides the vanilla crosshair");
        // The HUD counts as shown when the frame holds a blit of the visor_hud_base.png texture.
        assertTrue(frame().drawn().stream().anyMatch(d -> d.kind().equals("blit") && d.text().endsWith("visor_hud_base.png")));

        press("key.crysismod.toggle_nano_visor");
        assertFalse(NanoVisorServerState.isActive(serverPlayer()));
        assertTrue(crosshairDrawn());
    }

    @Test
    void markingTheLookedAtMobIsValidatedGlowsExpiresAndIsRemoved() {
        // A 20-tick glow means the 25 paired ticks below are enough for the mark to expire.
        NanoVisorClientConfig.setMarkGlowDurationTicks(20);
        press("key.crysismod.toggle_nano_visor");
        // The two zero settings fix the view so that the zombie at z=3 is the looked-at one and
        // the one at z=-3 lies behind, as the assertions expect.
        clientPlayer().m_146922_(0.0F);
        clientPlayer().m_146926_(0.0F);
        Entity zombie = ClientTestHost.spawn(EntityType.f_20501_, 0.0D, 0.0D, 3.0D);
        Entity behind = ClientTestHost.spawn(EntityType.f_20501_, 0.0D, 0.0D, -3.0D);

        // One press sends the request and delivers the server's answer, so the returned lines hold
        // both the request and the sync.
        List<String> marked = press("key.crysismod.mark_nano_visor_target");
        assertTrue(delivered(marked, "to server: RequestNanoVisorMarkTargetPacket"), marked.toString());
        assertTrue(delivered(marked, "to client: SyncNanoVisorMarkedTargetsPacket"), "the server accepted and synced the mark");
        // The synced list only reaches the client's marked set and glow flag after a client tick.
        clientTick();
        assertTrue(NanoVisorClientMarkedTargets.isMarkedActive(zombie));
        assertTrue(zombie.m_142065_(), "glow applied on the client");
        assertFalse(NanoVisorClientMarkedTargets.isMarkedActive(behind), "only the looked-at mob is marked");

        // Server then client in each pass, so the server's expiry sync is applied on the client in
        // the same pass.
        for (int i = 0; i < 25; i++) {
            serverTick();
            clientTick();
        }
        assertFalse(NanoVisorClientMarkedTargets.isMarkedActive(zombie), "the mark expired");

        press("key.crysismod.mark_nano_visor_target");
        clientTick();
        assertTrue(NanoVisorClientMarkedTargets.isMarkedActive(zombie));
        // Only the server's copy, looked up by the client entity's id, is removed, so the sync and
        // the lost glow that follow must come from the server's removal alone.
        ClientTestHost.serverPlayer().m_284548_().m_6815_(zombie.m_19879_()).m_146870_();
        assertTrue(delivered(serverTick(), "to client: SyncNanoVisorMarkedTargetsPacket"), "removal synced");
        assertFalse(NanoVisorClientMarkedTargets.isMarkedActive(zombie), "the removed mob's mark is gone on the client");
        assertFalse(zombie.m_142065_(), "and so is its glow");
        // Both copies of both zombies are removed so later tests see no leftover mobs.
        zombie.m_146870_();
        behind.m_146870_();
        ClientTestHost.serverPlayer().m_284548_().m_6815_(behind.m_19879_()).m_146870_();
    }

    @Test
    void zoomKeyNarrowsTheFovAndLowersLookSensitivityWhileHeld() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Baseline sensitivity, compared while zoomed and again after the visor is off.
        double sensitivity = minecraft.f_91066_.m_231964_().m_231551_();
        // Debug info makes each frame's output include the "Zoom mul: " line read below.
        NanoVisorClientConfig.setDebugVisorInfo(true);
        try {
            run("key key.crysismod.toggle_nano_visor", "hold key.crysismod.use_nano_visor_zoom", "tick 5");
            // substring(10) drops the ten-character "Zoom mul: " prefix; orElseThrow fails the
            // test if that line is missing.
            float zoomed = Float.parseFloat(run("frame").stream().filter(line -> line.startsWith("Zoom mul: ")).findFirst().orElseThrow().substring(10));
            assertTrue(zoomed < 0.5F, "the FOV modifier asked each tick narrows toward the zoom, now " + zoomed);
            assertTrue(minecraft.f_91066_.m_231964_().m_231551_() < sensitivity);

            // Sixty ticks let the multiplier and sensitivity settle back to their full values
            // after the key is released and the visor turned off.
            run("release key.crysismod.use_nano_visor_zoom", "key key.crysismod.toggle_nano_visor", "tick 60");
            assertTrue(run("frame").contains("Zoom mul: 1.000"), "back to the full field of view with the visor off");
            assertEquals(sensitivity, minecraft.f_91066_.m_231964_().m_231551_(), 1.0e-9, "sensitivity restored with the visor off");
        } finally {
            // Debug info is turned off in finally so later frames do not carry the extra line.
            NanoVisorClientConfig.setDebugVisorInfo(false);
        }
    }

    @Test
    void settingsKeyOpensTheConfigScreenWhoseSavedEntriesReachTheConfig() {
        press("key.crysismod.open_nano_visor_settings");
        ClothConfigScreen screen = assertInstanceOf(ClothConfigScreen.class, Minecraft.m_91087_().f_91080_);
        // The lookups below go by category and entry position, so they rely on this count and
        // order.
        assertEquals(10, screen.getCategories().size());
        @SuppressWarnings("unchecked")
        AbstractConfigListEntry<Double> markRange = (AbstractConfigListEntry<Double>) screen.getCategories().get(2).getEntries().get(1);
        markRange.setValue(42.0D);
        @SuppressWarnings("unchecked")
        AbstractConfigListEntry<Integer> lookSensitivity = (AbstractConfigListEntry<Integer>) screen.getCategories().get(1).getEntries().get(4);
        lookSensitivity.setValue(30);
        @SuppressWarnings("unchecked")
        AbstractConfigListEntry<Boolean> thermalDebug = (AbstractConfigListEntry<Boolean>) screen.getCategories().get(3).getEntries().stream()
                .filter(entry -> entry.getFieldName().getString().endsWith("option.thermal_debug_enabled")).findFirst().orElseThrow();
        thermalDebug.setValue(true);

        AbstractWidget save = screen.widgets().stream().filter(w -> w.m_6035_().getString().equals("Save & Quit")).findFirst().orElseThrow();
        // Clicks one pixel inside the button's top-left corner with button 0, which saves every
        // entry and closes the screen.
        save.m_6375_(save.m_252754_() + 1, save.m_252907_() + 1, 0);
        assertEquals(42.0D, NanoVisorClientConfig.markRange());
        assertEquals(0.3D, NanoVisorClientConfig.zoomLookSensitivityMultiplier(), 1.0e-9, "the slider's hundredths saved as a fraction");
        assertTrue(NanovisionConfig.nanovisionDebug(), "the later entry on the same setting, left alone, does not undo the toggle");
        // The debug flag is static config, so it is switched back off for later tests.
        NanovisionConfig.setNanovisionDebug(false);
        assertEquals(null, Minecraft.m_91087_().f_91080_);
    }
}
