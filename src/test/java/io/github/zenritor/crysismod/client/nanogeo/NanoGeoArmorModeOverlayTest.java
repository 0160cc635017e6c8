/*
 * Tests the armour-mode overlay for a suited player. The overlay state must fade in when armour
 * mode turns on. It must fade out and then switch off when energy runs out, and stay off without
 * the full armour set. The overlay layer is drawn once per configured backend, and the render
 * types it requests are compared. AUTO must choose the custom shader normally and the
 * dynamic-texture backend once the OptiFine shader-pack flag is set. Config and that flag are
 * reset after each test.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.zenritor.crysismod.client.nanogeo.NanoGeoClientConfig.ArmorModeOverlayBackend;
import io.github.zenritor.crysismod.nanosuit.NanosuitMode;
import io.github.zenritor.crysismod.nanosuit.client.render.NanosuitArmorModeOverlayState;
import io.github.zenritor.crysismod.nanosuit.client.render.NanosuitArmorModeOverlayState.OverlayRenderState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NanoGeoArmorModeOverlayTest {
    @BeforeAll
    static void host() throws Exception {
        NanoGeoTestHost.start();
    }

    /**
     * Restores the backend and transition settings that the tests change.
     */
    @AfterEach
    void restoreDefaults() throws Exception {
        NanoGeoTestHost.config("armor_mode_overlay.armorModeOverlayBackend", NanoGeoClientConfig.DEFAULT_ARMOR_MODE_OVERLAY_BACKEND);
        NanoGeoTestHost.config("armor_mode_transition.armorModeTransitionEnabled", NanoGeoClientConfig.DEFAULT_ARMOR_MODE_TRANSITION_ENABLED);
        // The shader-pack flag is cleared only if a test set it. The 300 ms wait matches the one
        // used after setting it, before the resolved backend is checked.
        if (net.optifine.shaders.Shaders.shaderPackLoaded) {
            net.optifine.shaders.Shaders.shaderPackLoaded = false;
            Thread.sleep(300L);
        }
    }

    @Test
    void overlayFollowsArmourModeAndEnergyThroughTheTransition() throws Exception {
        NanoGeoTestHost.config("armor_mode_overlay.armorModeOverlayEnabled", true);
        NanoGeoTestHost.config("armor_mode_overlay.armorModeOverlayRenderInThirdPerson", true);
        NanoGeoTestHost.config("armor_mode_transition.armorModeTransitionEnabled", true);
        // A 0.2 s transition lets settle(), which waits up to 1 s, reach the end state.
        NanoGeoTestHost.config("armor_mode_transition.armorModeTransitionDurationSeconds", 0.2D);
        LocalPlayer player = NanoGeoTestHost.suitedPlayer(NanosuitMode.NONE, 100.0F);
        assertFalse(NanosuitArmorModeOverlayState.resolveForThirdPerson(player).enabled());

        NanoGeoTestHost.setSuit(player, NanosuitMode.ARMOR, 100.0F);
        OverlayRenderState fadingIn = NanosuitArmorModeOverlayState.resolveForThirdPerson(player);
        assertTrue(fadingIn.enabled() && fadingIn.armorModeActive());
        assertTrue(fadingIn.transitionProgress() < 1.0F, "the overlay fades in");
        // Once settled, progress reaches 1 exactly and the overlay stays enabled.
        assertEquals(1.0F, settle(player).transitionProgress());
        assertTrue(NanosuitArmorModeOverlayState.resolveForThirdPerson(player).enabled());

        // With no energy left the armour mode no longer counts; the overlay fades out, then stops.
        NanoGeoTestHost.setSuit(player, NanosuitMode.ARMOR, 0.0F);
        OverlayRenderState fadingOut = NanosuitArmorModeOverlayState.resolveForThirdPerson(player);
        assertTrue(fadingOut.enabled() && !fadingOut.armorModeActive() && fadingOut.transitionProgress() > 0.0F);
        // Once the fade-out ends, the overlay stops being enabled.
        assertFalse(settle(player).enabled());

        // Without the full set there is no overlay at all.
        NanoGeoTestHost.setSuit(player, NanosuitMode.ARMOR, 100.0F);
        player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        assertFalse(NanosuitArmorModeOverlayState.resolveForThirdPerson(player).enabled());
    }

    @Test
    void eachBackendDrawsTheOverlayTheWayShaderpackCompatibilityPicksIt() throws Exception {
        NanoGeoTestHost.config("armor_mode_overlay.armorModeOverlayEnabled", true);
        NanoGeoTestHost.config("armor_mode_overlay.armorModeOverlayRenderInThirdPerson", true);
        NanoGeoTestHost.config("armor_mode_transition.armorModeTransitionEnabled", false);
        // Registers the shader with an empty resource provider so the custom pass has a program to
        // resolve.
        NanoGeoArmorModeXShimmerShader.register(new RegisterShadersEvent(new ResourceProvider() {
        }));
        LocalPlayer player = NanoGeoTestHost.suitedPlayer(NanosuitMode.ARMOR, 100.0F);
        // The layer gets its model from a supplier, here a player model built from a baked layer.
        NanoGeoArmorModeOverlayLayer layer = new NanoGeoArmorModeOverlayLayer(
                () -> new PlayerModel<>(Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171162_), false));
        var texture = NanosuitArmorModeOverlayState.overlayTexture();

        // DISABLED requests no pass. TEXTURE_FALLBACK and CUSTOM_SHADER each request one pass with
        // a render type built for the overlay texture.
        assertEquals(List.of(), drawnWith(layer, player, ArmorModeOverlayBackend.DISABLED));
        assertEquals(List.of(NanoGeoArmorModeRenderTypes.armorModeOverlayCompatibility(texture)),
                drawnWith(layer, player, ArmorModeOverlayBackend.TEXTURE_FALLBACK));
        RenderType custom = NanoGeoArmorModeRenderTypes.armorModeOverlayCustomShader(texture);
        assertEquals(List.of(custom), drawnWith(layer, player, ArmorModeOverlayBackend.CUSTOM_SHADER));
        // The custom pass runs the X-shimmer program with the pulse centres uploaded.
        ShaderInstance shader = NanoGeoArmorModeXShimmerShader.resolveShader();
        // The shader is identified by its name. Its PulseCenterCount uniform must hold the centre
        // count for the configured maximum.
        assertEquals("crysismod:rendertype_nanogeo_armor_mode_overlay", shader.toString());
        assertEquals(NanoGeoArmorModePulseCenters.INSTANCE.shaderCenterCount(NanoGeoClientConfig.armorModePulseMaxCenters()),
                shader.m_173348_("PulseCenterCount").intValues()[0]);
        List<RenderType> dynamic = drawnWith(layer, player, ArmorModeOverlayBackend.DYNAMIC_TEXTURE_COMPAT);
        assertFalse(dynamic.isEmpty());
        // Identity comparison: no pass from the compat backend may reuse the custom render type
        // instance.
        assertTrue(dynamic.stream().noneMatch(type -> type == custom), "the compat backend never uses the custom shader");

        // AUTO: the custom shader without a shader pack, the dynamic textures with one.
        assertEquals(List.of(custom), drawnWith(layer, player, ArmorModeOverlayBackend.AUTO));
        // Setting the OptiFine flag and waiting 300 ms lets AUTO resolve to the compat backend. It
        // must then request as many passes as an explicit compat draw.
        net.optifine.shaders.Shaders.shaderPackLoaded = true;
        Thread.sleep(300L);
        assertSame(ArmorModeOverlayBackend.DYNAMIC_TEXTURE_COMPAT, NanoGeoShaderpackCompatibility.resolveArmorModeOverlayBackend());
        assertEquals(dynamic.size(), drawnWith(layer, player, ArmorModeOverlayBackend.AUTO).size());
    }

    /**
     * Sets the backend in config, then renders the layer once. A lambda buffer source records each
     * requested render type in order and hands out a fresh recording buffer for it.
     */
    private static List<RenderType> drawnWith(NanoGeoArmorModeOverlayLayer layer, AbstractClientPlayer player, ArmorModeOverlayBackend backend) {
        NanoGeoTestHost.config("armor_mode_overlay.armorModeOverlayBackend", backend);
        List<RenderType> requested = new ArrayList<>();
        List<RecordingVertexConsumer> buffers = new ArrayList<>();
        layer.m_6494_(new PoseStack(), type -> {
            requested.add(type);
            RecordingVertexConsumer buffer = new RecordingVertexConsumer();
            buffers.add(buffer);
            return buffer;
        }, 0xF000F0, player, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        // A requested pass with no vertices would fail here, so an empty result list means no pass
        // was requested at all.
        for (RecordingVertexConsumer buffer : buffers) {
            assertFalse(buffer.vertices.isEmpty(), "the suit model is drawn into every pass requested");
        }
        return requested;
    }

    /**
     * Polls every 25 ms, at most 40 times, until the overlay is disabled or progress reaches the
     * target. The target is 1 while armour mode is active and 0 otherwise. The last state read is
     * returned even if the target was not reached.
     */
    private static OverlayRenderState settle(LocalPlayer player) throws InterruptedException {
        OverlayRenderState state = NanosuitArmorModeOverlayState.resolveForThirdPerson(player);
        float target = state.armorModeActive() ? 1.0F : 0.0F;
        for (int i = 0; i < 40 && state.enabled() && state.transitionProgress() != target; i++) {
            Thread.sleep(25L);
            state = NanosuitArmorModeOverlayState.resolveForThirdPerson(player);
        }
        assertNotNull(state);
        return state;
    }
}
