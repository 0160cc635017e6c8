/*
 * Renders the player once with the suit on and the camera moved out of first person, and checks
 * which model parts were drawn. With the helmet only the four leg parts are drawn, and the hidden
 * parts report visible again once the render is over. Switching on the cloak then suppresses the
 * whole draw, and taking the suit off returns to ordinary drawing, head first. The finally block
 * puts the suit mode and camera back so later tests start from the same place.
 */
package io.github.zenritor.crysismod.nanosuit.client;

import static io.github.zenritor.crysismod.TestHost.run;
import static io.github.zenritor.crysismod.client.ClientTestHost.clientPlayer;
import static io.github.zenritor.crysismod.client.ClientTestHost.playerDrawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.zenritor.crysismod.TestHost;
import io.github.zenritor.crysismod.client.ClientTestHost;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

class PlayerHeadRenderHandlerTest {
    @Test
    void helmetHidesTheUpperPartsAndFullSuitWithInvisibilityCancelsTheRender() {
        ClientTestHost.start();
        TestHost.suitUp();
        // The perspective key moves the camera away from first person, so the player's own model
        // is drawn at all.
        run("key key.togglePerspective");
        try {
            List<String> drawn = playerDrawn();
            assertEquals("drawn Dev (minecraft:player) parts [right_leg, left_leg, left_pants, right_pants]", drawn.get(0),
                    "head, hat, body, jacket, arms and sleeves hidden; the legs stay");
            PlayerModel<AbstractClientPlayer> model = Minecraft.m_91087_().m_91290_().playerRenderers().get("default").m_7200_();
            // The upper parts may be hidden only during that one render; these three flags on the
            // shared default model must read visible afterwards, or every later render of it would
            // lose those parts.
            assertTrue(model.f_102808_.f_104207_ && model.f_102810_.f_104207_ && model.f_103375_.f_104207_, "restored after the render");

            // The two ticks give the cloak's effect time to reach the client player before the
            // next two checks.
            run("key key.crysismod.toggle_cloak", "tick 2");
            assertTrue(clientPlayer().m_21023_(MobEffects.f_19609_), "the cloak's invisibility reached the client player");
            assertTrue(playerDrawn().isEmpty(), "invisible in the full suit: not drawn");

            ClientTestHost.wearSuit(false);
            assertTrue(playerDrawn().get(0).startsWith("drawn Dev (minecraft:player) parts [head,"),
                    "vanilla handles invisibility without the suit, and the head shows");
        } finally {
            // Cleanup runs even after a failed assertion, because suit mode and camera are shared
            // by the tests that follow.
            run("/nanosuit set_mode none", "tick 2");
            Minecraft.m_91087_().f_91066_.m_92157_(CameraType.FIRST_PERSON);
        }
    }
}
