/*
 * On the client only, registers a resource reload listener on the mod event bus. Each client
 * resource reload is passed on to NanoMinimapManager.get().onResourceReload(), and the
 * ResourceManager argument is ignored.
 */
package io.github.zenritor.crysismod.client.minimap;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side mod-bus listeners for minimap integrations.
 */
@Mod.EventBusSubscriber(modid = "crysismod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class NanoMinimapClientModEvents {
    private NanoMinimapClientModEvents() {
    }

    @SubscribeEvent
    public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(new ResourceManagerReloadListener() {
            @Override
            public void m_6213_(ResourceManager resourceManager) {
                NanoMinimapManager.get().onResourceReload();
            }
        });
    }
}
