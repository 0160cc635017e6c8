/*
 * Exercises the dynamic-texture compatibility backend of the armour-mode overlay end to end. It
 * writes a 512-pixel overlay PNG into a temporary resource pack and makes it loadable through the
 * thread's context class loader. It then points the config at that PNG. Ticks are posted on a
 * private event bus with the prewarm handler registered: one tick must build the first steady
 * frame, and further ticks with short sleeps must give changing base-flow and pulse frames. A
 * logout event must then free every texture the renderer handed out. Config and the client player
 * are restored after each test.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.zenritor.crysismod.client.nanogeo.NanoGeoClientConfig.ArmorModeOverlayBackend;
import io.github.zenritor.crysismod.TestHost;
import io.github.zenritor.crysismod.nanosuit.NanosuitMode;
import io.github.zenritor.crysismod.nanosuit.client.render.NanosuitArmorModeOverlayState;
import io.github.zenritor.crysismod.nanosuit.client.render.NanosuitArmorModeOverlayState.OverlayRenderState;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NanoGeoArmorModeDynamicTextureTest {
    /**
     * Resource id that resolves to the PNG the test writes under assets/crysismod/textures/test in
     * the temporary pack.
     */
    private static final String TEST_OVERLAY = "crysismod:textures/test/armor_mode_overlay.png";

    @BeforeAll
    static void host() throws Exception {
        NanoGeoTestHost.start();
    }

    /**
     * Puts the config and the client player field back, since the test changes both and other
     * tests share the host.
     */
    @AfterEach
    void restoreDefaults() {
        NanoGeoTestHost.config("armor_mode_overlay.armorModeOverlayBackend", NanoGeoClientConfig.DEFAULT_ARMOR_MODE_OVERLAY_BACKEND);
        NanoGeoTestHost.config("armor_mode_overlay.armorModeOverlayTexture", NanoGeoClientConfig.DEFAULT_ARMOR_MODE_OVERLAY_TEXTURE);
        NanoGeoTestHost.config("armor_mode_transition.armorModeTransitionEnabled", NanoGeoClientConfig.DEFAULT_ARMOR_MODE_TRANSITION_ENABLED);
        Minecraft.m_91087_().f_91074_ = TestHost.get().clientPlayer();
    }

    @Test
    void compatBackendAnimatesItsTexturesPrewarmsOnTickAndFreesThemOnLogout(@TempDir Path pack) throws Exception {
        // The path mirrors the resource id in TEST_OVERLAY so the pack's class loader can find it.
        Path overlay = pack.resolve("assets/crysismod/textures/test/armor_mode_overlay.png");
        Files.createDirectories(overlay.getParent());
        // The size of the shipped overlay, which the shipped pulse centres are measured in.
        BufferedImage image = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 512; y++) {
            for (int x = 0; x < 512; x++) {
                // Alpha 0xE0 with red, green and blue each varying across the image. The PNG has
                // no fully transparent pixels, and frames cut from different places differ.
                image.setRGB(x, y, 0xE0000000 | (x / 2) << 16 | (y / 2) << 8 | ((x ^ y) / 2 & 0xFF));
            }
        }
        ImageIO.write(image, "png", overlay.toFile());

        NanoGeoTestHost.config("armor_mode_overlay.armorModeOverlayBackend", ArmorModeOverlayBackend.DYNAMIC_TEXTURE_COMPAT);
        NanoGeoTestHost.config("armor_mode_overlay.armorModeOverlayTexture", TEST_OVERLAY);
        NanoGeoTestHost.config("armor_mode_transition.armorModeTransitionEnabled", false);
        // A 16 ms update interval is below the 20 ms sleep in the loop below, so each iteration
        // can produce a new frame.
        NanoGeoTestHost.config("armor_mode_compat.armorModeDynamicTextureCompatUpdateIntervalMillis", 16);
        LocalPlayer player = NanoGeoTestHost.suitedPlayer(NanosuitMode.ARMOR, 100.0F);
        Minecraft.m_91087_().f_91074_ = player;
        // A bus built here carries only the prewarm handler, so the posted ticks and logouts reach
        // no other listener.
        IEventBus forgeBus = BusBuilder.builder().build();
        forgeBus.register(new NanoGeoArmorModeCompatPrewarmHandler());
        ResourceLocation firstFrame = new ResourceLocation("crysismod", "dynamic/armor_mode_overlay_compat/base_steady/0");

        // Resource lookups in this block go through the pack's class loader, which falls back to
        // the previous one. The finally block restores the previous loader even if an assertion
        // fails.
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        try (URLClassLoader resourcePack = new URLClassLoader(new URL[] { pack.toUri().toURL() }, previous)) {
            Thread.currentThread().setContextClassLoader(resourcePack);
            // A logout first clears textures left by earlier runs, so the frame checked next must
            // come from this prewarm.
            forgeBus.post(new ClientPlayerNetworkEvent.LoggingOut(player));

            // Prewarm: one client tick builds the first steady frames from the overlay texture.
            forgeBus.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            int[] prewarmed = pixels(firstFrame);
            assertNotNull(prewarmed, "prewarm builds the first frame on the client tick");
            assertTrue(Arrays.stream(prewarmed).anyMatch(pixel -> pixel != 0));

            List<ResourceLocation> used = new ArrayList<>();
            List<int[]> baseFrames = new ArrayList<>();
            List<int[]> pulseFrames = new ArrayList<>();
            // Each tick builds or refreshes frames before the three prepare calls fetch the base,
            // composite and pulse textures for the player's UUID. The ids are kept so the logout
            // check can cover every one.
            for (int tick = 0; tick < 6; tick++) {
                forgeBus.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
                // The loop index is written into a field on the player, giving each iteration a
                // different value there.
                player.f_19797_ = tick;
                OverlayRenderState state = NanosuitArmorModeOverlayState.resolveForThirdPerson(player);
                ResourceLocation base = NanoGeoArmorModeDynamicTextureCompatRenderer.prepareAndGetBaseFlowTexture(player.m_20148_(), state);
                ResourceLocation composite = NanoGeoArmorModeDynamicTextureCompatRenderer.prepareAndGetCompositeTexture(player.m_20148_(), state);
                ResourceLocation pulse = NanoGeoArmorModeDynamicTextureCompatRenderer.prepareAndGetPulseTextures(player.m_20148_(), state).coreTexture();
                used.add(base);
                used.add(composite);
                baseFrames.add(pixels(base));
                // The pulse core texture can be null for a tick, and such ticks add no pulse
                // frame.
                if (pulse != null) {
                    used.add(pulse);
                    pulseFrames.add(pixels(pulse));
                }
                // Sleeping 20 ms exceeds the 16 ms update interval set above.
                Thread.sleep(20L);
            }
            assertTrue(distinct(baseFrames) > 1, "the base flow changes over time");
            assertTrue(distinct(pulseFrames) > 1, "the pulses change over time");

            // Logout must free every id collected above; null ids are skipped.
            forgeBus.post(new ClientPlayerNetworkEvent.LoggingOut(player));
            for (ResourceLocation id : used) {
                if (id != null) {
                    assertNull(pixels(id), id + " is freed on logout");
                }
            }
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    /**
     * Returns null when the id is not a DynamicTexture or has no image, which is how a freed
     * texture shows up.
     */
    private static int[] pixels(ResourceLocation id) {
        if (!(Minecraft.m_91087_().m_91097_().m_118506_(id) instanceof DynamicTexture texture) || texture.m_117991_() == null) {
            return null;
        }
        return texture.m_117991_().m_266370_();
    }

    /**
     * Counts distinct frames by hash of their pixel arrays, skipping null frames.
     */
    private static long distinct(List<int[]> frames) {
        return frames.stream().filter(frame -> frame != null).map(Arrays::hashCode).distinct().count();
    }
}
