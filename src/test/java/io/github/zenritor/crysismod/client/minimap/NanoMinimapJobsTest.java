/*
 * Checks the minimap's background jobs inside a running client test host. The terrain sampler must
 * build a texture from the level that shows grass and water in the right colours. That texture
 * must be dropped on level unload and on logout, and rebuilt by later ticks. Entity markers must
 * use an icon for types in the icon table and fall back to a filled diamond of one colour
 * otherwise. Each test first starts the host, puts the suit on and enables the minimap, since the
 * minimap runs only for a suited player.
 */
package io.github.zenritor.crysismod.client.minimap;

import static io.github.zenritor.crysismod.client.ClientTestHost.clientTick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;
import io.github.zenritor.crysismod.client.ClientTestHost;
import io.github.zenritor.crysismod.client.minimap.config.NanoMinimapClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NanoMinimapJobsTest {
    /**
     * Texture id the sampler uploads the composed terrain under; the tests read its pixels
     * straight from the texture manager.
     */
    private static final ResourceLocation TERRAIN = new ResourceLocation("crysismod", "dynamic/nano_minimap_terrain");

    @BeforeEach
    void suitOn() {
        ClientTestHost.start();
        ClientTestHost.wearSuit(true);
        NanoMinimapClientConfig.setMinimapEnabled(true);
    }

    /**
     * Returns the terrain texture's current pixel image. This is null once unload or logout has
     * dropped the terrain.
     */
    private static NativeImage terrainPixels() {
        return ((DynamicTexture) Minecraft.m_91087_().m_91097_().m_118506_(TERRAIN)).m_117991_();
    }

    /**
     * Scans row by row and stops at the first pixel the predicate accepts; an image with no
     * matching pixel returns false.
     */
    private static boolean anyPixel(NativeImage image, java.util.function.IntPredicate abgr) {
        for (int y = 0; y < image.m_85084_(); y++) {
            for (int x = 0; x < image.m_84982_(); x++) {
                if (abgr.test(image.m_84985_(x, y))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * NativeImage pixels are packed ABGR, so red is the lowest byte, green the next and blue the
     * third.
     */
    private static int red(int abgr) {
        return abgr & 0xFF;
    }

    private static int green(int abgr) {
        return (abgr >>> 8) & 0xFF;
    }

    private static int blue(int abgr) {
        return (abgr >>> 16) & 0xFF;
    }

    @Test
    void samplerComposesTheTerrainTextureFromTheLevelAndResetsOnUnloadAndLogout() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Unloading first drops any terrain left from earlier tests, so the texture checked below
        // is built only after the pond exists.
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        // A 6 by 7 patch of water at y -1, covering x 4 to 9 and z -3 to 3.
        for (int x = 4; x <= 9; x++) {
            for (int z = -3; z <= 3; z++) {
                level.setBlock(new BlockPos(x, -1, z), Blocks.WATER.m_49966_());
            }
        }
        // Sixty client ticks give the sampler time to compose and upload a texture.
        for (int i = 0; i < 60; i++) {
            clientTick();
        }
        NativeImage image = terrainPixels();
        assertNotNull(image, "terrain texture uploaded");
        // Middle pixel of the texture; per the message it lies under the player, so green must
        // exceed both red and blue.
        int center = image.m_84985_(image.m_84982_() / 2, image.m_85084_() / 2);
        assertTrue(green(center) > red(center) && green(center) > blue(center), "grass under the player: " + Integer.toHexString(center));
        assertTrue(anyPixel(image, p -> blue(p) > green(p) && blue(p) > red(p)), "the pond shows as water");

        // A second unload must clear the texture at once. Another 60 ticks rebuild it, and a
        // logout must then clear it again.
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        assertNull(terrainPixels(), "unloading the level drops the terrain");
        for (int i = 0; i < 60; i++) {
            clientTick();
        }
        assertNotNull(terrainPixels());
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(ClientTestHost.clientPlayer()));
        assertNull(terrainPixels(), "logging out drops the terrain");
    }

    /** Fills in the nearby-entity marker colour: the fallback diamond drawn for a mob without an icon. */
    private static long nearbyDiamondFills(GuiGraphics graphics) {
        // Alpha is masked off, so a fill of this colour counts at any opacity.
        return graphics.drawn().stream().filter(d -> d.kind().equals("fill") && (d.color() & 0xFFFFFF) == 0x86C7FF).count();
    }

    /**
     * Twenty ticks give the marker jobs time to pick up the latest spawn before one frame is
     * recorded through the host.
     */
    private static GuiGraphics frameAfterTicks() {
        for (int i = 0; i < 20; i++) {
            clientTick();
        }
        return ClientTestHost.frame();
    }

    @Test
    void entityMarkersUseTheIconTableAndFallBackToDiamonds() {
        // The first spawn must add no diamond fill. After the second spawn, at least one diamond
        // fill appears, so only the second type falls back to the diamond.
        Entity cow = ClientTestHost.spawn(EntityType.f_20557_, 5.0D, 0.0D, 5.0D);
        assertEquals(0, nearbyDiamondFills(frameAfterTicks()), "a cow has an icon in the table");
        Entity villager = ClientTestHost.spawn(EntityType.f_20492_, -5.0D, 0.0D, 5.0D);
        assertTrue(nearbyDiamondFills(frameAfterTicks()) > 0, "a villager has no icon and gets the fallback marker");
        cow.m_146870_();
        villager.m_146870_();
    }
}
