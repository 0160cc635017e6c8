/*
 * Wires the client side to the event buses. Three mod-bus listeners handle reload listeners,
 * shaders and player render layers, and two handler objects go on the Forge event bus. init
 * returns early after its first call, so later calls register nothing twice.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import java.util.List;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;

public final class NanoGeoClientHooks {
    /**
     * Static flag that makes init a no-op after its first call.
     */
    private static boolean initialized;

    private NanoGeoClientHooks() {}

    public static void init(IEventBus modEventBus) {
        if (initialized) {
            return;
        }

        modEventBus.addListener(NanoGeoClientHooks::onRegisterClientReloadListeners);
        modEventBus.addListener(NanoGeoClientHooks::onRegisterShaders);
        modEventBus.addListener(NanoGeoClientHooks::onAddLayers);
        MinecraftForge.EVENT_BUS.register(new NanoGeoDebugRenderHandler());
        MinecraftForge.EVENT_BUS.register(new NanoGeoArmorModeCompatPrewarmHandler());

        initialized = true;
    }

    private static void onRegisterClientReloadListeners(RegisterClientReloadListenersEvent event) {
        // The preload list is set before the cache is registered, so the cache's reload loads this
        // model.
        NanoGeoBakedModelCache.INSTANCE.setPreloadModels(List.of(
                new ResourceLocation("crysismod", "nanogeo/nanosuit_armor.json")
        ));
        event.registerReloadListener(NanoGeoBakedModelCache.INSTANCE);
        event.registerReloadListener(NanoGeoArmorModePulseCenters.INSTANCE);
    }

    private static void onRegisterShaders(RegisterShadersEvent event) {
        NanoGeoArmorModeXShimmerShader.register(event);
    }

    private static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Adds the same two layers to every player skin renderer. A skin that returns no renderer
        // is skipped.
        for (String skinName : event.getSkins()) {
            PlayerRenderer playerRenderer = event.getSkin(skinName);
            if (playerRenderer != null) {
                // Each new layer is given the renderer and passed to its m_115326_.
                playerRenderer.m_115326_(new NanoGeoArmorModeOverlayLayer(playerRenderer));
                playerRenderer.m_115326_(new NanoGeoThermalArmorMarkerLayer(playerRenderer));
            }
        }
    }
}
