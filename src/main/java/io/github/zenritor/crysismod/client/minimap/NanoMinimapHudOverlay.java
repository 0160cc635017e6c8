/*
 * Routes Forge client events into the shared minimap manager singleton: per-tick updates, drawing
 * tied to the hotbar overlay, and cleanup when a client level unloads or the player logs out.
 * Drawing can start from this class's own overlay listener, but only when the nanosuit HUD
 * compositor allows the legacy path. It can also start from the compositor calling
 * renderFromMaster directly. Both routes pass through the same hotbar filter and shared-frame
 * preparation before the manager draws.
 */
package io.github.zenritor.crysismod.client.minimap;

import io.github.zenritor.crysismod.nanosuit.client.NanosuitHudMasterCompositor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "crysismod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NanoMinimapHudOverlay {
    private NanoMinimapHudOverlay() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is passed on, so the manager sees each client tick once instead of
        // once per phase.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        NanoMinimapManager.get().onClientTick(Minecraft.m_91087_());
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        if (!NanosuitHudMasterCompositor.shouldLegacyRenderMinimapHud()) {
            return;
        }
        renderFromMaster(event);
    }

    /**
     * The post event fires after every GUI overlay, so stopping on anything but the hotbar limits
     * drawing to one overlay pass per GUI frame.
     */
    public static void renderFromMaster(RenderGuiOverlayEvent.Post event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) {
            return;
        }
        // The shared HUD frame is prepared before the manager draws, so the minimap renders on top
        // of whatever state the compositor sets up.
        NanosuitHudMasterCompositor.prepareSharedHudFrame(event);
        NanoMinimapManager.get().render(
                event.getGuiGraphics(),
                event.getWindow().m_85445_(),
                event.getWindow().m_85446_(),
                event.getPartialTick());
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Level unload events can carry non-client levels too, and only a ClientLevel resets the
        // minimap's world state.
        if (event.getLevel() instanceof ClientLevel) {
            NanoMinimapManager.get().onWorldUnload();
        }
    }

    @SubscribeEvent
    public static void onClientDisconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        NanoMinimapManager.get().onClientDisconnect();
    }
}
