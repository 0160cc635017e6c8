/*
 * Renders client frames with the suit on and inspects the draw calls recorded in GuiGraphics to
 * check the nanosuit HUD: the energy bar, lit mode icons, the armour overlay, perspective text and
 * the compare bars. Energy and mode are written straight into the client player's suit data before
 * each frame, so each frame shows exactly that state.
 */
package io.github.zenritor.crysismod.nanosuit.client;

import static io.github.zenritor.crysismod.client.ClientTestHost.clientCommand;
import static io.github.zenritor.crysismod.client.ClientTestHost.clientPlayer;
import static io.github.zenritor.crysismod.client.ClientTestHost.energy;
import static io.github.zenritor.crysismod.client.ClientTestHost.frame;
import static io.github.zenritor.crysismod.client.ClientTestHost.wearSuit;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.zenritor.crysismod.client.ClientTestHost;
import io.github.zenritor.crysismod.nanosuit.NanosuitMode;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitClientConfig;
import io.github.zenritor.crysismod.nanosuit.energy.INanosuitEnergy;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NanosuitHudJobsTest {
    @BeforeEach
    void startFromNoScreen() {
        ClientTestHost.start();
    }

    /**
     * Keeps only blit calls whose texture path ends with the given file name.
     */
    private static List<GuiGraphics.Drawn> blits(GuiGraphics graphics, String texture) {
        return graphics.drawn().stream().filter(d -> d.kind().equals("blit") && d.text().endsWith(texture)).toList();
    }

    /**
     * The active bar can be drawn in several blits, so its visible length is the sum of their
     * widths; 0 means no active part was drawn.
     */
    private static int activeBarWidth(GuiGraphics graphics) {
        return blits(graphics, "energy_bar_active.png").stream().mapToInt(GuiGraphics.Drawn::width).sum();
    }

    @Test
    void hudDrawsEnergyBarModeIconsAndArmourOverlayFromTheSuit() {
        wearSuit(true);
        // With the intro off, the armour overlay is expected on the very frame ARMOR is set.
        NanosuitClientConfig.setArmorOverlayIntroEnabled(false);
        INanosuitEnergy data = energy(clientPlayer());
        // The same checks run with the master compositor on and off, so both drawing paths must
        // produce the same blits.
        for (boolean throughCompositor : new boolean[] {true, false}) {
            NanosuitClientConfig.setHudMasterCompositorEnabled(throughCompositor);
            data.setEnergy(100.0F);
            data.setMode(NanosuitMode.NONE);
            GuiGraphics full = frame();
            assertEquals(1, blits(full, "energy_bar_off.png").size(), "one bar per frame");
            assertTrue(blits(full, "light_mods.png").isEmpty(), "no mode lit");

            data.setEnergy(50.0F);
            data.setMode(NanosuitMode.ARMOR);
            GuiGraphics half = frame();
            // At 50 energy the active bar must be wider than zero but narrower than at 100.
            assertTrue(activeBarWidth(half) > 0 && activeBarWidth(half) < activeBarWidth(full));
            assertEquals(1, blits(half, "light_mods.png").size(), "armour icon lit");
            assertEquals(1, blits(half, "armor_mode_overlay.png").size(), "armour overlay drawn");

            // Mode stays ARMOR, yet at zero energy no mode icon may be lit.
            data.setEnergy(0.0F);
            GuiGraphics empty = frame();
            assertEquals(0, activeBarWidth(empty));
            assertTrue(blits(empty, "light_mods.png").isEmpty(), "an empty suit lights no mode");
        }
        // The compositor is switched back on before the no-suit frame.
        NanosuitClientConfig.setHudMasterCompositorEnabled(true);
        wearSuit(false);
        assertTrue(blits(frame(), "energy_bar_off.png").isEmpty(), "no HUD without the suit");
    }

    @Test
    void perspectiveAndCompareOverlaysDrawTheirValues() {
        wearSuit(true);
        energy(clientPlayer()).setEnergy(42.0F);
        // Energy is shown as a three-digit percentage, so 42 appears as 042%.
        assertTrue(frame().texts().contains("042%"), "perspective energy text");

        clientCommand("nshud compare on");
        // With compare on, the lighting texture is drawn twice, once for each bar.
        assertEquals(2, blits(frame(), "energy_bar_active_lighting.png").size(), "full-size and small compare bars");
        clientCommand("nshud compare off");
        assertTrue(blits(frame(), "energy_bar_active_lighting.png").isEmpty());
    }
}
