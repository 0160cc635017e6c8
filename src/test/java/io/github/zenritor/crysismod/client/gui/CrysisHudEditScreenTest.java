/*
 * Tests the HUD edit screen through the client test host. It places the minimap at known offsets
 * and drags it with a pointer held at its centre. It then cycles the selection with key presses
 * and nudges the energy bar. After each move it checks both the in-memory config value and the
 * TOML file written under the config directory. A final key press must leave the field read from
 * the Minecraft instance null.
 */
package io.github.zenritor.crysismod.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.zenritor.crysismod.client.ClientTestHost;
import io.github.zenritor.crysismod.client.minimap.config.NanoMinimapClientConfig;
import io.github.zenritor.crysismod.nanosuit.client.NanosuitHudOverlay;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitClientConfig;

import java.io.IOException;
import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

class CrysisHudEditScreenTest {
    @Test
    void movingElementsWritesTheConfigValuesTheyEdit() throws IOException {
        ClientTestHost.start();
        NanoMinimapClientConfig.setMinimapPerspectiveEnabled(false);
        NanoMinimapClientConfig.setMinimapOffsetX(40);
        NanoMinimapClientConfig.setMinimapOffsetY(16);
        NanosuitHudOverlay.setHudOffsetX(-28);
        CrysisHudEditScreen screen = ClientTestHost.openHudEditor();

        // The minimap's on-screen size is its configured width and height times the scale, rounded
        // to whole pixels. The pointer must land inside it for the press below to be taken.
        double scale = NanoMinimapClientConfig.minimapScale();
        int w = Math.round((float) (NanoMinimapClientConfig.minimapWidth() * scale));
        int h = Math.round((float) (NanoMinimapClientConfig.minimapHeight() * scale));
        // Pointer at the minimap's centre, taking 12 as the screen-edge margin: across it is 12 +
        // 40 + w/2. Vertically it starts from the screen height and goes up by 12, the 16 offset,
        // and the height, then back down by half the height, because the Y offset is measured
        // upward from the bottom.
        double x = 12 + 40 + w / 2.0;
        double y = screen.f_96544_ - 12 - h - 16 + h / 2.0;
        assertTrue(screen.m_6375_(x, y, 0));
        // A drag of (6, 10) and its release move X from 40 to 46. Because the Y offset grows
        // upward, dragging down by 10 moves Y from 16 to 6.
        screen.m_7979_(x + 6, y + 10, 0, 6, 10);
        screen.m_6348_(x + 6, y + 10, 0);
        assertEquals(46, NanoMinimapClientConfig.minimapOffsetX());
        assertEquals(6, NanoMinimapClientConfig.minimapOffsetY(), "dragging down lowers the upward-measured offset");
        String minimapFile = Files.readString(FMLPaths.CONFIGDIR.get().resolve("nano-minimap-client.toml"));
        assertTrue(minimapFile.contains("minimapOffsetY = 6"), minimapFile);

        // Per the assertion message, four presses of key 258 wrap the selection round to the
        // energy bar. Key 262 then moves that bar's X offset from the -28 set above to -27.
        for (int i = 0; i < 4; i++) {
            screen.m_7933_(258, 0, 0);
        }
        screen.m_7933_(262, 0, 0);
        assertEquals(-27, NanosuitClientConfig.hudOffsetX(), "Tab wraps to the energy bar, the right arrow nudges it");
        assertTrue(Files.readString(FMLPaths.CONFIGDIR.get().resolve("nanosuit-client.toml")).contains("offsetX = -27"));

        // Key 256 must close the editor.
        screen.m_7933_(256, 0, 0);
        assertNull(Minecraft.m_91087_().f_91080_);
    }
}
