/*
 * Checks which ammo figure the suited TACZ panel shows before it counts inventory ammo: creative
 * mode shows 9999, and a gun with a DummyAmmo tag shows that amount padded to four digits.
 */
package io.github.zenritor.crysismod.nanosuit.client;

import static io.github.zenritor.crysismod.TestHost.run;
import static io.github.zenritor.crysismod.client.ClientTestHost.clientPlayer;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.zenritor.crysismod.TestHost;
import io.github.zenritor.crysismod.client.ClientTestHost;

import org.junit.jupiter.api.Test;

class NanosuitTaczHudRulesTest {
    @Test
    void creativeModeAndDummyAmmoComeBeforeTaczsInventoryCount() {
        ClientTestHost.start();
        TestHost.suitUp();
        try {
            run("equip tacz:gun mainhand");
            // Setting this ability flag puts the client player in creative mode for the panel; the
            // finally block clears it again.
            clientPlayer().m_150110_().f_35937_ = true;
            assertTrue(run("frame").contains("9999"), "creative mode shows the cap");

            clientPlayer().m_150110_().f_35937_ = false;
            // A DummyAmmo value of 250 on the held gun's tag must show as 0250.
            clientPlayer().m_21205_().m_41784_().m_128405_("DummyAmmo", 250);
            assertTrue(run("frame").contains("0250"), "a gun on dummy ammo shows its dummy amount");
        } finally {
            clientPlayer().m_150110_().f_35937_ = false;
            ClientTestHost.emptyHandsAndInventory();
            ClientTestHost.wearSuit(false);
        }
    }
}
