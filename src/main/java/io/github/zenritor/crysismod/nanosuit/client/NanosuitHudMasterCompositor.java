/*
 * Drives routed HUD overlays from a single hook. On each post-render event for the hotbar overlay,
 * while the compositor config is on, it assigns a frame id, opens a shared frame on
 * NanosuitHudOverlay, then calls renderFromMaster on each routed overlay in a fixed order. The
 * shouldLegacyRender* queries return the exact complement of that routing, so an overlay counts as
 * legacy exactly when the compositor would not draw it. The frame id and last event are static and
 * shared by every caller of captureHudFrame.
 */
package io.github.zenritor.crysismod.nanosuit.client;

import io.github.zenritor.crysismod.client.compat.GnetumHudCompat;
import io.github.zenritor.crysismod.client.minimap.NanoMinimapHudOverlay;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitClientConfig;
import io.github.zenritor.crysismod.nanovisor.client.NanoVisorHudOverlay;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Optional master HUD compositor for Crysis Nanosuit sub-overlays.
 * <p>
 * When enabled, it renders the routed Nanosuit / TaCZ / NanoVisor / minimap
 * overlays after the hotbar overlay, sharing one HUD frame between them.
 */
@Mod.EventBusSubscriber(modid = "crysismod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NanosuitHudMasterCompositor
{
    /**
     * Identity of the last event seen, and a counter bumped once per distinct event; it starts at
     * 0, so the first captured event gets id 1.
     */
    private static RenderGuiOverlayEvent.Post lastHudFrameEvent;
    private static long lastHudFrameId;

    private NanosuitHudMasterCompositor()
    {
    }

    public static boolean isEnabled()
    {
        return NanosuitClientConfig.hudMasterCompositorEnabled();
    }

    /**
     * True when the compositor is off or this route flag is off; the other three queries follow
     * the same rule.
     */
    public static boolean shouldLegacyRenderNanosuitHud()
    {
        return !isEnabled() || !NanosuitClientConfig.hudMasterCompositorRouteNanosuitHud();
    }

    public static boolean shouldLegacyRenderTaczHud()
    {
        return !isEnabled() || !NanosuitClientConfig.hudMasterCompositorRouteTaczHud();
    }

    public static boolean shouldLegacyRenderNanoVisorHud()
    {
        return !isEnabled() || !NanosuitClientConfig.hudMasterCompositorRouteNanoVisorHud();
    }

    public static boolean shouldLegacyRenderMinimapHud()
    {
        return !isEnabled() || !NanosuitClientConfig.hudMasterCompositorRouteMinimapHud();
    }

    /**
     * Compares by reference, so repeated calls with the same event object return the same id; null
     * leaves the counter alone and returns the current id.
     */
    public static long captureHudFrame(RenderGuiOverlayEvent.Post event)
    {
        if (event == null)
        {
            return lastHudFrameId;
        }

        if (lastHudFrameEvent != event)
        {
            lastHudFrameEvent = event;
            lastHudFrameId++;
        }

        return lastHudFrameId;
    }

    /**
     * Checks the hotbar id itself and ignores isEnabled, so it also works when called outside the
     * compositor hook; the compat call runs before the shared frame begins.
     */
    public static void prepareSharedHudFrame(RenderGuiOverlayEvent.Post event)
    {
        if (event == null || !event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id()))
        {
            return;
        }

        GnetumHudCompat.disableCachingForCurrentHudElement();
        NanosuitHudOverlay.beginSharedHudFrame(captureHudFrame(event), event.getPartialTick());
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event)
    {
        if (!isEnabled())
        {
            return;
        }

        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id()))
        {
            return;
        }

        prepareSharedHudFrame(event);

        // Route flags are read from config on every event, and the four calls run in this order
        // after the shared frame is prepared.
        if (NanosuitClientConfig.hudMasterCompositorRouteNanosuitHud())
        {
            NanosuitHudOverlay.renderFromMaster(event);
        }
        if (NanosuitClientConfig.hudMasterCompositorRouteTaczHud())
        {
            NanosuitTaczHudOverlay.renderFromMaster(event);
        }
        if (NanosuitClientConfig.hudMasterCompositorRouteNanoVisorHud())
        {
            NanoVisorHudOverlay.renderFromMaster(event);
        }
        if (NanosuitClientConfig.hudMasterCompositorRouteMinimapHud())
        {
            NanoMinimapHudOverlay.renderFromMaster(event);
        }
    }
}
