/*
 * Checks how the nanosuit takes over the TACZ gun HUD. Without the suit, TACZ draws its own rounds
 * line. With the full suit, the panel pads rounds to three digits and inventory ammo to four, and
 * it takes the ammo count from TACZ's own overlay.
 */
package io.github.zenritor.crysismod.nanosuit.client;

import static io.github.zenritor.crysismod.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.guns.client.gui.overlay.GunHudOverlay;

import io.github.zenritor.crysismod.TestHost;
import io.github.zenritor.crysismod.client.ClientTestHost;

import java.util.List;

import org.junit.jupiter.api.Test;

class NanosuitTaczHudJobsTest {
    @Test
    void withTheSuitThePanelShowsTheGunsIconRoundsAndAmmoInPlaceOfTaczsOwnLine() {
        ClientTestHost.start();
        ClientTestHost.wearSuit(false);
        try {
            List<String> bare = run("equip tacz:gun mainhand", "give tacz:ammo 64", "frame");
            // Unsuited, the rounds read 30 and there is no padded 0064 ammo line.
            assertTrue(bare.contains("30") && !bare.contains("0064"), "TACZ's own line, no panel: " + bare);

            TestHost.suitUp();
            List<String> suited = run("frame");
            // Suited, 30 becomes 030, the 64 carried rounds read 0064, and the bare 30 is gone.
            assertTrue(suited.containsAll(List.of("030", "0064")) && !suited.contains("30"), suited.toString());
            assertEquals(64, GunHudOverlay.cacheInventoryAmmoCount, "counted through TACZ's own overlay");
            assertTrue(ClientTestHost.frame().drawn().stream().anyMatch(d -> d.text().equals("tacz:gun/hud/gun")), "the icon");
        } finally {
            // Hands, inventory and armour are cleared even on failure so later tests do not
            // inherit the gun.
            ClientTestHost.emptyHandsAndInventory();
            ClientTestHost.wearSuit(false);
        }
    }
}
