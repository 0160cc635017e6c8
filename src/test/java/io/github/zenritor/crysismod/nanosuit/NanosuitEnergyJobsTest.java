/*
 * Exercises the nanosuit's server-side energy rules: drain and regeneration by mode, the effects
 * tied to modes, persistence through saving and respawn, packet-driven mode toggles, sprint-boost
 * and enhanced-jump requests, and clamping inside NanosuitEnergy. Each test starts from a suited
 * server player whose sprint boost is ready. Commands such as tick and hurt advance or act on the
 * host world, and packets sent through NanosuitNetwork are handled during the ticks that follow.
 * The client player's copy is checked where a change has to be synced.
 */
package io.github.zenritor.crysismod.nanosuit;

import static io.github.zenritor.crysismod.TestHost.energy;
import static io.github.zenritor.crysismod.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.zenritor.crysismod.TestHost;
import io.github.zenritor.crysismod.nanosuit.energy.NanosuitEnergy;
import io.github.zenritor.crysismod.nanosuit.network.NanosuitNetwork;
import io.github.zenritor.crysismod.nanosuit.network.RequestEnhancedJumpPacket;
import io.github.zenritor.crysismod.nanosuit.network.RequestSprintBoostPacket;
import io.github.zenritor.crysismod.nanosuit.network.ToggleNanosuitModePacket;

import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NanosuitEnergyJobsTest {
    /**
     * host and player are fetched again before each test because a respawn replaces the server
     * player.
     */
    private Main host;
    private ServerPlayer player;

    @BeforeEach
    void suitUp() {
        host = TestHost.get();
        player = host.serverPlayer();
        TestHost.suitUp();
        // The sprint boost starts ready, so a test that needs it spent sets it to false itself.
        energy(player).setSprintBoostReady(true);
        player.m_21219_();
    }

    @Test
    void energyDrainsInCloakRegeneratesAfterwardsAndReachesTheClient() {
        // Twenty ticks in cloak are enough to see a drain below the full 100.
        run("/nanosuit set_mode cloak", "tick 20");
        float drained = energy(player).getEnergy();
        assertTrue(drained < 100.0F, "cloak drains energy, was " + drained);
        assertTrue(player.m_21023_(MobEffects.f_19609_), "cloak gives invisibility");
        // The client player's mode shows the change was synced, not only applied on the server.
        assertEquals(NanosuitMode.CLOAK, energy(host.clientPlayer()).getMode());

        // Energy is set to 50 after leaving cloak, and 60 ticks give the regeneration delay time
        // to pass, so energy rises above 50.
        run("/nanosuit set_mode none", "/nanosuit set_energy 50", "tick 60");
        assertTrue(energy(player).getEnergy() > 50.0F, "energy regenerates once the delay has passed");
        assertFalse(player.m_21023_(MobEffects.f_19609_));

        // A 200-tick effect applied from outside the suit must survive two ticks of the suit's own
        // handling.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 200));
        run("tick 2");
        assertTrue(player.m_21023_(MobEffects.f_19596_), "a potion's speed is not the suit's to remove");
    }

    @Test
    void energySurvivesSaveLoadAndPlayerClone() {
        run("/nanosuit set_energy 42");
        CompoundTag saved = player.m_20240_(new CompoundTag());
        // A new ServerPlayer on the same server, level and profile loads the saved tag, so energy
        // 42 can only come back through the saved data.
        ServerPlayer respawned = new ServerPlayer(player.f_8924_, player.m_284548_(), player.m_36316_());
        respawned.m_20258_(saved);
        assertEquals(42.0F, energy(respawned).getEnergy(), 0.001F);

        // Dying from 40 damage and respawning creates a new player; status runs last, so the final
        // output line describes that new player.
        List<String> out = run("hurt 40", "respawn", "/nanosuit status");
        assertNotSame(player, host.serverPlayer(), "the respawn made a new player");
        assertTrue(out.contains("to client: SyncNanosuitDataPacket (7 bytes)"), out.toString());
        // Energy carries over to the clone, while fullSet=false shows the armour did not.
        assertTrue(out.get(out.size() - 1).contains("energy=42.0 mode=NONE sprintReady=true fullSet=false"), "energy kept, the suit not");
        assertEquals(42.0F, energy(host.clientPlayer()).getEnergy(), 0.001F);
    }

    @Test
    void modeToggleNeedsTheFullSuitAndSwitchesBackOnRepeat() {
        // Sending ARMOR while in NONE switches to ARMOR; sending ARMOR again switches back to
        // NONE.
        NanosuitNetwork.sendToServer(new ToggleNanosuitModePacket(NanosuitMode.ARMOR));
        run("tick 2");
        assertEquals(NanosuitMode.ARMOR, energy(player).getMode());
        assertEquals(NanosuitMode.ARMOR, energy(host.clientPlayer()).getMode());
        assertTrue(player.m_21023_(MobEffects.f_19617_), "armour mode gives absorption");

        NanosuitNetwork.sendToServer(new ToggleNanosuitModePacket(NanosuitMode.ARMOR));
        run("tick");
        assertEquals(NanosuitMode.NONE, energy(player).getMode());

        // This freshly built player wears nothing, so calling the handler directly with a
        // server-bound context must leave its mode at NONE.
        ServerPlayer unsuited = new ServerPlayer(player.f_8924_, player.m_284548_(), player.m_36316_());
        ToggleNanosuitModePacket.handle(new ToggleNanosuitModePacket(NanosuitMode.CLOAK),
                () -> new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, unsuited));
        assertEquals(NanosuitMode.NONE, energy(unsuited).getMode());
    }

    @Test
    void armourModeTurnsEnergyIntoBlockedDamage() {
        run("/nanosuit set_mode armor");
        float health = player.m_21223_();
        // hurt reports the block on its first output line; health stays the same while energy pays
        // for the 4 damage.
        List<String> out = run("hurt 4");
        assertTrue(out.get(0).contains("blocked"), out.toString());
        assertEquals(health, player.m_21223_(), 0.001F);
        assertTrue(energy(player).getEnergy() < 100.0F, "blocked damage costs energy");
    }

    @Test
    void sprintBoostRequestRearmsTheBoost() {
        energy(player).setSprintBoostReady(false);
        NanosuitNetwork.sendToServer(new RequestSprintBoostPacket());
        // Even tick 0 is enough for the queued request to be handled and the boost re-armed.
        run("tick 0");
        assertTrue(energy(player).isSprintBoostReady());
    }

    @Test
    void enhancedJumpSpendsEnergyAndCancelsTheNextFallDamageOnce() {
        run("tick 10");
        NanosuitNetwork.sendToServer(new RequestEnhancedJumpPacket());
        List<String> out = run("tick 0");
        assertTrue(out.stream().anyMatch(line -> line.contains("to client: SyncEnhancedJumpPacket")), out.toString());
        // The jump sets vertical velocity to 0.685 and takes 10 from 100 energy; the 0.5 tolerance
        // allows a small difference in the total.
        assertEquals(0.685F, player.m_20184_().f_82480_, 0.001F);
        assertEquals(100.0F - 10.0F, energy(player).getEnergy(), 0.5F);

        DamageSource fall = new DamageSource(DamageTypes.f_268671_);
        // The first fall damage after the jump returns false as cancelled, and a second hit of 1
        // goes through, so the cancel is used only once.
        assertFalse(player.m_6469_(fall, 5.0F), "the first fall damage is cancelled");
        assertTrue(player.m_6469_(fall, 1.0F), "only once");
    }

    @Test
    void energyIsClampedAndEmptyEnergyForcesModeNone() {
        // NanosuitEnergy is used with no player, so only its own clamping is tested: 120 becomes
        // MAX_ENERGY, consuming 500 floors at 0 and drops CLOAK to NONE, no mode can be set at
        // zero energy, and a delay of -3 becomes 0.
        NanosuitEnergy data = new NanosuitEnergy();
        data.setEnergy(120.0F);
        assertEquals(NanosuitEnergy.MAX_ENERGY, data.getEnergy());
        data.setMode(NanosuitMode.CLOAK);
        data.consumeEnergy(500.0F);
        assertEquals(0.0F, data.getEnergy());
        assertEquals(NanosuitMode.NONE, data.getMode());
        data.setMode(NanosuitMode.ARMOR);
        assertEquals(NanosuitMode.NONE, data.getMode(), "no mode without energy");
        data.setRegenDelayTicks(-3);
        assertEquals(0, data.getRegenDelayTicks());
    }
}
