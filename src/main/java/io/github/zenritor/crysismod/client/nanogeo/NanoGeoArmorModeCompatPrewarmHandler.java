/*
 * Forge event handlers, written as instance methods so an instance must be registered on the event
 * bus. On each client tick they keep the dynamic-texture compat renderer prewarmed for the local
 * player, and on logout they release its textures and the stable shaderpack textures.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class NanoGeoArmorModeCompatPrewarmHandler {
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Acting only in the END phase means the prewarm runs once per tick rather than in both
        // phases.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (NanoGeoShaderpackCompatibility.resolveArmorModeOverlayBackend()
                != NanoGeoClientConfig.ArmorModeOverlayBackend.DYNAMIC_TEXTURE_COMPAT) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }
        // The key is the value of m_20148_(), the same key the overlay layer passes to this
        // renderer for the player it draws.
        NanoGeoArmorModeDynamicTextureCompatRenderer.prewarmSteadyBaseFrames(minecraft.f_91074_.m_20148_());
    }

    @SubscribeEvent
    public void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        NanoGeoArmorModeDynamicTextureCompatRenderer.close();
        NanoGeoShaderpackStableTextures.close();
    }
}
