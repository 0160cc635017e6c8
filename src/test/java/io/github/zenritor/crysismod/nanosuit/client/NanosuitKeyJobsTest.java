/*
 * Checks the nanosuit's client key handling: which keys send which request packets, how
 * Shift+Space differs from Space, and the debug overlay and perspective settings screen. press and
 * clientTick return the packet lines delivered, which sent scans. One test instead launches a full
 * game in a temporary run directory and reads its printed output.
 */
package io.github.zenritor.crysismod.nanosuit.client;

import static io.github.zenritor.crysismod.client.ClientTestHost.press;
import static io.github.zenritor.crysismod.client.ClientTestHost.clientPlayer;
import static io.github.zenritor.crysismod.client.ClientTestHost.clientTick;
import static io.github.zenritor.crysismod.client.ClientTestHost.energy;
import static io.github.zenritor.crysismod.client.ClientTestHost.frame;
import static io.github.zenritor.crysismod.client.ClientTestHost.serverPlayer;
import static io.github.zenritor.crysismod.client.ClientTestHost.wearSuit;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.zenritor.crysismod.TestHost;
import io.github.zenritor.crysismod.client.ClientTestHost;
import io.github.zenritor.crysismod.nanosuit.NanosuitMode;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitClientConfig;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class NanosuitKeyJobsTest {
    @BeforeEach
    void startFromNoScreen() {
        ClientTestHost.start();
    }

    /**
     * The trailing space after the packet name stops it from matching a longer packet name that
     * begins the same way.
     */
    private static boolean sent(List<String> delivered, String packet) {
        return delivered.stream().anyMatch(line -> line.startsWith("to server: " + packet + " "));
    }

    @Test
    void keysSendModeBoostAndJumpRequests() {
        wearSuit(true);
        energy(serverPlayer()).setEnergy(100.0F);
        energy(clientPlayer()).setEnergy(100.0F);
        // The server's mode is set to NONE first, so the armour key switches into ARMOR rather
        // than out of it.
        energy(serverPlayer()).setMode(NanosuitMode.NONE);

        assertTrue(sent(press("key.crysismod.toggle_armor"), "ToggleNanosuitModePacket"));
        assertEquals(NanosuitMode.ARMOR, energy(serverPlayer()).getMode());
        // The cloak key switches straight from ARMOR to CLOAK.
        assertTrue(sent(press("key.crysismod.toggle_cloak"), "ToggleNanosuitModePacket"));
        assertEquals(NanosuitMode.CLOAK, energy(serverPlayer()).getMode());
        assertTrue(sent(press("key.sprint"), "RequestSprintBoostPacket"));

        // Key events are posted straight to the Forge bus, and any request goes out on the next
        // client tick; only the Shift modifier makes the jump an enhanced one.
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(GLFW.GLFW_KEY_SPACE, 0, GLFW.GLFW_PRESS, 0));
        assertFalse(sent(clientTick(), "RequestEnhancedJumpPacket"), "Space alone is a plain jump");
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(GLFW.GLFW_KEY_SPACE, 0, GLFW.GLFW_PRESS, GLFW.GLFW_MOD_SHIFT));
        assertTrue(sent(clientTick(), "RequestEnhancedJumpPacket"));
    }

    /**
     * From the start, with Mixin: Shift+Space takes off and, while the jump owns the input, its mixins on
     * KeyboardInput.tick and LocalPlayer.isMovingSlowly clear crouch and bypass the sneak slowdown.
     */
    @Test
    void enhancedJumpOverridesTheSneakInputAsTheOverlayShows(@TempDir Path runDir) throws Exception {
        // The script equips the four suit pieces, turns on the jump debug overlay so the frame
        // prints it, holds sneak for two ticks, then jumps and renders a frame.
        String output = TestHost.launch(runDir, "equip crysismod:nanogeo_nanosuit_helmet", "equip crysismod:nanogeo_nanosuit_chestplate",
                "equip crysismod:nanogeo_nanosuit_leggings", "equip crysismod:nanogeo_nanosuit_boots",
                "key key.crysismod.toggle_enhanced_jump_debug", "hold key.sneak", "tick 2", "key key.jump", "tick", "frame");
        assertTrue(output.contains("to client: SyncEnhancedJumpPacket"), output);
        // Only the output after the last frame command is searched, so the overlay lines come from
        // the frame after take-off.
        String overlay = output.substring(output.lastIndexOf("> frame"));
        assertTrue(overlay.contains("bypass=true") && overlay.contains("shift key=true input=false"), overlay);
    }

    @Test
    void debugKeysToggleTheJumpOverlayAndOpenTheSettingsThatSaveOnClose() {
        wearSuit(true);
        press("key.crysismod.toggle_enhanced_jump_debug");
        // The jump debug panel is recognised by its xxa= text, and a second press removes it.
        assertTrue(frame().texts().stream().anyMatch(t -> t.contains("xxa=")), "jump debug panel drawn");
        press("key.crysismod.toggle_enhanced_jump_debug");
        assertFalse(frame().texts().stream().anyMatch(t -> t.contains("xxa=")));

        press("key.crysismod.open_perspective_debug_settings");
        Minecraft minecraft = Minecraft.m_91087_();
        NanosuitPerspectiveDebugSettingsScreen screen = assertInstanceOf(NanosuitPerspectiveDebugSettingsScreen.class, minecraft.f_91080_);
        // The first widget on the screen is taken to be the X-offset slider.
        AbstractSliderButton xSlider = (AbstractSliderButton) screen.widgets().get(0);
        // Setting the slider to 0.75 changes the live overlay offset to 250 at once, while the
        // saved config still holds -56.
        xSlider.m_93611_(0.75D);
        assertEquals(250, NanosuitPerspectiveDebugOverlay.getOffsetX(), "slider edits apply live");
        assertEquals(-56, NanosuitClientConfig.perspectiveDebugOffsetX(), "not saved before close");
        // Escape closes the screen, and closing is what writes 250 to the config.
        screen.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertNull(minecraft.f_91080_);
        assertEquals(250, NanosuitClientConfig.perspectiveDebugOffsetX());
    }
}
