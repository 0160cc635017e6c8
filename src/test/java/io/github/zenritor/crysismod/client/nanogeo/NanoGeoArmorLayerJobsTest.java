/*
 * Switches the client to third person, records what is drawn for the suited player, then returns
 * to first person. The second recorded entry must use the armour cutout render type with the
 * nanosuit texture and a nonzero count. In first person nothing must be recorded for the player.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import static io.github.zenritor.crysismod.TestHost.run;
import static io.github.zenritor.crysismod.client.ClientTestHost.playerDrawn;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.zenritor.crysismod.TestHost;
import io.github.zenritor.crysismod.client.ClientTestHost;

import java.util.List;

import org.junit.jupiter.api.Test;

class NanoGeoArmorLayerJobsTest {
    @Test
    void inThirdPersonTheArmourLayerDrawsTheSuitThroughTheNanoGeoRendererWithTheItemsTexture() {
        ClientTestHost.start();
        TestHost.suitUp();
        run("key key.togglePerspective");
        List<String> drawn = playerDrawn();
        // Two more toggles complete the perspective cycle back to first person. The list was
        // captured before this, so the check below reads the third-person frame.
        run("key key.togglePerspective", "key key.togglePerspective");
        // The value after '=' must begin with a digit 1 to 9, so the entry recorded a nonzero
        // amount for that texture.
        assertTrue(drawn.get(1).matches(".*armor_cutout_no_cull:crysismod:textures/armor/nanosuit_texture.png=[1-9].*"), drawn.toString());
        assertTrue(playerDrawn().isEmpty(), "back in first person the player is not drawn");
    }
}
