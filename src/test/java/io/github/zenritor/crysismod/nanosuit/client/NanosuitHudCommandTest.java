/*
 * Drives the client nshud command and checks the NanosuitHudOverlay settings it changes and the
 * screens it opens; clientCommand returns the chat or error lines each call produced. Changed
 * values are put back with reset commands before the screen checks.
 */
package io.github.zenritor.crysismod.nanosuit.client;

import static io.github.zenritor.crysismod.client.ClientTestHost.clientCommand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.zenritor.crysismod.client.ClientTestHost;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NanosuitHudCommandTest {
    @BeforeEach
    void startFromNoScreen() {
        ClientTestHost.start();
    }

    @Test
    void nshudSetsTheHudAndOpensItsScreens() {
        assertEquals(List.of("[chat] Nanosuit HUD offset X = 40"), clientCommand("nshud x 40"));
        // move is relative: starting from the X of 40 set above, -5 gives 35.
        clientCommand("nshud move -5 7");
        assertEquals(35, NanosuitHudOverlay.getHudOffsetX());
        clientCommand("nshud visible off");
        assertFalse(NanosuitHudOverlay.isHudEnabled());
        clientCommand("nshud visible on");
        clientCommand("nshud scale set 0.5");
        assertEquals(0.5F, NanosuitHudOverlay.getHudScale(), 1.0e-6F);
        clientCommand("nshud offalpha set 0.25");
        assertEquals(0.25F, NanosuitHudOverlay.getOffLayerAlpha(), 1.0e-6F);
        clientCommand("nshud smoothing linear_mipmap");
        // linear_mipmap turns on both smoothing and mipmapping at once.
        assertTrue(NanosuitHudOverlay.isTextureSmooth() && NanosuitHudOverlay.isTextureMipmap());
        clientCommand("nshud compare");
        assertTrue(EnergyBarCompareOverlay.isEnabled());
        // Compare, offsets and scale are reset so later tests start from the defaults.
        clientCommand("nshud compare off");
        clientCommand("nshud reset");
        clientCommand("nshud scale reset");

        Minecraft minecraft = Minecraft.m_91087_();
        // Each screen subcommand replaces the current screen, so the position screen is swapped
        // for the walk-range one.
        clientCommand("nshud position");
        assertInstanceOf(NanosuitHudPositionSettingsScreen.class, minecraft.f_91080_);
        clientCommand("nshud walkrange");
        assertInstanceOf(NanosuitWalkRangeSettingsScreen.class, minecraft.f_91080_);
        minecraft.f_91080_.m_7379_();
        assertEquals(null, minecraft.f_91080_, "the screen opens after the chat has closed, and closes back to the game");

        // A scale of 9 is over the 5.0 bound, which gives a single error line and no chat line.
        List<String> bad = clientCommand("nshud scale set 9");
        assertEquals(1, bad.size());
        assertTrue(bad.get(0).startsWith("error: Float must not be more than 5.0"), bad.toString());
        // An unknown subcommand also puts an error line first.
        assertTrue(clientCommand("nshud sideways").get(0).startsWith("error: "));
    }
}
