/*
 * Checks the nanovision thermal rules in the client test host, with the suit worn and full energy
 * on both sides. It covers three things: how each mob type resolves to a thermal profile,
 * including config overrides; how the hot-block scan spreads its sweep over frames and caps what
 * it draws; and which post-processing chain each visual preset loads, with a fallback when a chain
 * is broken. Setup and teardown reset the static preset and override settings so no test inherits
 * another's configuration. Teardown also switches nanovision off and posts a logout so the post
 * chain is released. Tests turn nanovision on with the same toggle key the player uses and drive
 * it by rendering level frames.
 */
package io.github.zenritor.crysismod.client.nanovision;

import static io.github.zenritor.crysismod.client.ClientTestHost.clientPlayer;
import static io.github.zenritor.crysismod.client.ClientTestHost.frame;
import static io.github.zenritor.crysismod.client.ClientTestHost.levelFrame;
import static io.github.zenritor.crysismod.client.ClientTestHost.serverPlayer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.zenritor.crysismod.client.ClientTestHost;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalMobProfile;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalMobProfileResolver;
import io.github.zenritor.crysismod.client.nanovision.thermal.block.ThermalHotBlockRenderer;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NanovisionRulesTest {
    @BeforeEach
    void suitOn() {
        ClientTestHost.start();
        ClientTestHost.wearSuit(true);
        // Both the client and the server player get full energy, so energy is never what decides a
        // result below.
        ClientTestHost.energy(clientPlayer()).setEnergy(100.0F);
        ClientTestHost.energy(serverPlayer()).setEnergy(100.0F);
        // Overrides live in static config, so an empty list means only the built-in kind, name and
        // category rules apply.
        NanovisionConfig.setThermalEntityClassOverrides(List.of());
        // The optimized V3 preset copies its final image with a direct GL blit, which needs a GL context.
        NanovisionConfig.setThermalVisualPreset(ThermalVisualPreset.CLASSIC);
    }

    @AfterEach
    void nanovisionOff() {
        // The key turns it off on the server too; logout then frees the post chain and targets.
        if (NanovisionController.isActive()) {
            ClientTestHost.press("key.crysismod.toggle_nanovision");
        }
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(clientPlayer()));
        // Preset and overrides are static, so they are restored after every test or they would
        // carry into the next one.
        NanovisionConfig.setThermalVisualPreset(ThermalVisualPreset.CLASSIC);
        NanovisionConfig.setThermalEntityClassOverrides(List.of());
    }

    /**
     * Makes an entity of the given type in the client's current level and resolves its profile;
     * the cast fails with ClassCastException for a type whose entity is not a LivingEntity.
     */
    private static ThermalMobProfile profile(EntityType<?> type) {
        return ThermalMobProfileResolver.resolve((LivingEntity) type.m_20615_(Minecraft.m_91087_().f_91073_));
    }

    /**
     * Uses the player's toggle key and fails at once if nanovision did not come on, so later
     * assertions never run against an inactive view.
     */
    private static void nanovisionOn() {
        ClientTestHost.press("key.crysismod.toggle_nanovision");
        assertTrue(NanovisionController.isActive());
    }

    @Test
    void mobsTakeTheirThermalProfileByKindNameCategoryAndConfigOverride() {
        // assertSame demands the exact profile constant; the messages mark the cases where one
        // rule must win over another.
        assertSame(ThermalMobProfile.CLOTHED_WARM, profile(EntityType.f_20492_));
        assertSame(ThermalMobProfile.BLAZING_HOT, profile(EntityType.f_20551_));
        assertSame(ThermalMobProfile.MAGMATIC_HOT, profile(EntityType.f_20468_), "a magma cube is hot before it is a slime");
        assertSame(ThermalMobProfile.SLIME_GEL, profile(EntityType.f_20526_));
        assertSame(ThermalMobProfile.SKELETAL_COLD, profile(EntityType.f_20524_));
        assertSame(ThermalMobProfile.SKELETAL_COLD, profile(EntityType.f_20460_), "golems read cold");
        assertSame(ThermalMobProfile.UNDEAD_COOL, profile(EntityType.f_20501_));
        assertSame(ThermalMobProfile.WARM_BLOODED, profile(EntityType.f_20557_));
        assertSame(ThermalMobProfile.UNKNOWN_MEDIUM, profile(EntityType.f_20558_), "a creeper matches no rule");

        // A later rule beats an earlier one; a wildcard covers the namespace; a rule naming the
        // inferred class keeps the more specific inferred profile; a rule with an unknown class is
        // not stored, so the wildcard covers that mob.
        NanovisionConfig.setThermalEntityClassOverrides(List.of("minecraft:*=COLD", "minecraft:cow=HOT", "minecraft:pig=WARM", "minecraft:zombie=LAVA"));
        // The mob that read WARM_BLOODED above now reads GENERIC_HOT, because its own rule comes
        // after the wildcard and replaces it.
        assertSame(ThermalMobProfile.GENERIC_HOT, profile(EntityType.f_20557_));
        // This mob has no rule of its own, so the minecraft:* wildcard maps it to GENERIC_COLD.
        assertSame(ThermalMobProfile.GENERIC_COLD, profile(EntityType.f_20520_));
        // WARM names the class the resolver already infers for this mob, so the finer WARM_BLOODED
        // profile stays.
        assertSame(ThermalMobProfile.WARM_BLOODED, profile(EntityType.f_20510_));
        // This mob read UNDEAD_COOL above; LAVA is no known class, so its rule is dropped and the
        // wildcard gives GENERIC_COLD.
        assertSame(ThermalMobProfile.GENERIC_COLD, profile(EntityType.f_20501_));
        // Four rules were given and one was dropped, leaving three stored.
        assertEquals(3, NanovisionConfig.thermalEntityClassOverrides().size());
    }

    @Test
    void hotBlocksAreFoundWithinTheScanBudgetAndDrawnUpToTheRenderCapNearestFirst() {
        // Enables hot blocks with an 8-block range to match the 17 by 17 lava layer placed below;
        // the finally block switches them off again.
        NanovisionConfig.setThermalHotBlocksEnabled(true);
        NanovisionConfig.setThermalHotBlockMaxDistance(8);
        NanovisionConfig.setThermalMarkerQuality(ThermalMarkerQuality.PERFORMANCE);
        ThermalMarkerQuality quality = ThermalMarkerQuality.PERFORMANCE;
        // The render cap is one sixteenth of the scan budget on every tier: with the 4096-position
        // budget, 4096 / 16 = 256 blocks are drawn at most.
        assertEquals(quality.hotBlockScanBudget() / 16, quality.hotBlockRenderCap());
        for (ThermalMarkerQuality tier : ThermalMarkerQuality.values()) {
            assertEquals(tier.hotBlockScanBudget() / 16, tier.hotBlockRenderCap(), tier.name());
        }
        Level level = Minecraft.m_91087_().f_91073_;
        Vec3 eye = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        BlockPos center = BlockPos.m_274561_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
        // Every original state is recorded before it is replaced, so the finally block can restore
        // the world exactly.
        java.util.Map<BlockPos, BlockState> replaced = new java.util.HashMap<>();
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                // Two layers, two and three blocks below the eye, make 17 × 17 × 2 = 578 lava
                // blocks, more than the 256 allowed, so the cap decides how many are drawn.
                for (int dy = 2; dy <= 3; dy++) {
                    BlockPos pos = center.m_7918_(dx, -dy, dz);
                    replaced.put(pos, level.m_8055_(pos));
                    level.setBlock(pos, new BlockState(Blocks.LAVA));
                }
            }
        }
        try {
            nanovisionOn();
            levelFrame();
            // A 17-block cube is 4913 positions: one 4096-position budget does not finish the sweep.
            assertTrue(ThermalHotBlockRenderer.preparedBlocks().isEmpty());
            // The second frame finishes the sweep, and only then does a prepared list appear.
            levelFrame();
            List<BlockPos> drawn = ThermalHotBlockRenderer.preparedBlocks();
            // Exactly the cap is drawn, which also shows that at least 256 of the lava blocks lie
            // within 8 blocks.
            assertEquals(quality.hotBlockRenderCap(), drawn.size());
            // Each block is measured from its centre to the eye and must be no nearer than the
            // block before it, which checks nearest-first order.
            double last = 0.0D;
            for (BlockPos pos : drawn) {
                double distance = new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D).m_82554_(eye);
                assertTrue(distance >= last && distance <= 8.0D, "nearest first, within the distance");
                last = distance;
            }
        } finally {
            // Restores every recorded block state and resets the hot-block settings even when an
            // assertion above failed.
            replaced.forEach(level::setBlock);
            NanovisionConfig.setThermalHotBlocksEnabled(false);
            NanovisionConfig.setThermalMarkerQuality(ThermalMarkerQuality.BALANCED);
        }
    }

    /**
     * Switches the preset, renders one level frame so the change takes effect, and returns the
     * identifier of the newest PostChain; an empty created() list would make get(-1) throw.
     */
    private static String activeChainAfterAFrame(ThermalVisualPreset preset) {
        NanovisionConfig.setThermalVisualPreset(preset);
        levelFrame();
        List<PostChain> chains = PostChain.created();
        return chains.get(chains.size() - 1).m_110022_();
    }

    @Test
    void eachPresetLoadsItsOwnChainAndABrokenChainFallsBackToClassicOnce(@TempDir Path pack) throws Exception {
        nanovisionOn();
        // Chains are compared by resource path, so each preset must load its own JSON file.
        assertEquals("crysismod:shaders/post/nanovision_classic_improved.json", activeChainAfterAFrame(ThermalVisualPreset.CLASSIC_IMPROVED));
        assertEquals("crysismod:shaders/post/nanovision_classic_improved_v2.json", activeChainAfterAFrame(ThermalVisualPreset.CLASSIC_IMPROVED_V2));
        assertEquals("crysismod:shaders/post/nanovision_cinematic.json", activeChainAfterAFrame(ThermalVisualPreset.CINEMATIC));

        // A resource pack whose cinematic chain lacks the targets the passes need.
        NanovisionConfig.setThermalVisualPreset(ThermalVisualPreset.CLASSIC);
        // Switching to CLASSIC for a frame makes the later return to CINEMATIC a real change, so
        // the cinematic chain is loaded again, this time from the pack.
        levelFrame();
        Path chain = pack.resolve("assets/crysismod/shaders/post/nanovision_cinematic.json");
        Files.createDirectories(chain.getParent());
        // An empty targets list with no passes is the broken chain.
        Files.writeString(chain, "{\"targets\": [], \"passes\": []}");
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        // The loader has no parent, so it sees only the temporary pack directory; installed as the
        // thread's context loader, it puts the broken cinematic chain in the resource lookup this
        // test relies on.
        try (URLClassLoader resourcePack = new URLClassLoader(new URL[] {pack.toUri().toURL()}, null)) {
            Thread.currentThread().setContextClassLoader(resourcePack);
            // The broken cinematic chain falls back to the classic nanovision_post chain.
            assertEquals("crysismod:shaders/post/nanovision_post.json", activeChainAfterAFrame(ThermalVisualPreset.CINEMATIC));
            assertTrue(NanovisionController.isActive(), "the fallback keeps nanovision on");
            // Counting chains before and after one more frame shows whether the broken chain was
            // built again.
            int chains = PostChain.created().size();
            levelFrame();
            assertEquals(chains, PostChain.created().size(), "the failing chain is not retried every frame");
        } finally {
            // The previous context loader is restored so later tests load resources normally.
            Thread.currentThread().setContextClassLoader(previous);
        }
    }
}
