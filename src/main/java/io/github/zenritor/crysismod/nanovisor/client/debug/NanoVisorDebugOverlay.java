/*
 * Draws a client-side debug readout in the top-left corner once per frame, after the hotbar
 * overlay has rendered. Three separate NanoVisorSettings.Debug flags choose what appears: visor
 * and zoom state from NanoVisorState and NanoVisorZoomHandler, the current crosshair hit result,
 * and crosses at the screen centre and the HUD anchor. drawLine returns the next y, so the text
 * blocks share one running y value in a fixed order.
 */
package io.github.zenritor.crysismod.nanovisor.client.debug;

import io.github.zenritor.crysismod.nanovisor.client.NanoVisorState;
import io.github.zenritor.crysismod.nanovisor.client.NanoVisorZoomHandler;
import io.github.zenritor.crysismod.nanovisor.config.NanoVisorSettings;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "crysismod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NanoVisorDebugOverlay {
    /**
     * Text is drawn in TEXT_COLOR over a SHADOW_COLOR copy. The two cross colours tell the centre
     * marker apart from the HUD anchor marker.
     */
    private static final int TEXT_COLOR = 0xFF9AFBFF;
    private static final int SHADOW_COLOR = 0xFF0A2A2E;
    private static final int CENTER_COLOR = 0xFFFFB454;
    private static final int HUD_ANCHOR_COLOR = 0xFF00D9FF;

    private NanoVisorDebugOverlay() {
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        // Post fires for every overlay, so filtering to the hotbar draws the readout once per
        // frame instead of once per layer.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }

        boolean showVisorInfo = NanoVisorSettings.Debug.visorInfo();
        boolean showTargetingInfo = NanoVisorSettings.Debug.targetingInfo();
        boolean showHudAnchors = NanoVisorSettings.Debug.hudAnchors();

        if (!showVisorInfo && !showTargetingInfo && !showHudAnchors) {
            return;
        }

        GuiGraphics guiGraphics = event.getGuiGraphics();
        int screenWidth = event.getWindow().m_85445_();
        int screenHeight = event.getWindow().m_85446_();

        // Every text row starts at x 6. y starts at 6 and grows by 11 per row, giving rows at 6,
        // 17, 28 and so on.
        int startX = 6;
        int y = 6;

        if (showVisorInfo) {
            y = drawLine(guiGraphics, minecraft, startX, y, "Visor active: " + NanoVisorState.isVisorActive());
            y = drawLine(guiGraphics, minecraft, startX, y, "Zoom input: " + NanoVisorZoomHandler.isZoomInputActive());
            y = drawLine(guiGraphics, minecraft, startX, y, "Zoom mul: " + String.format(Locale.ROOT, "%.3f", NanoVisorZoomHandler.getCurrentZoomMultiplier()));
        }

        if (showTargetingInfo) {
            HitResult hitResult = minecraft.f_91077_;
            String line = "Targeting: none";
            if (hitResult != null) {
                // The switch covers ENTITY, BLOCK and MISS. Only the ENTITY case casts to
                // EntityHitResult, to read the entity's numeric id and type.
                line = switch (hitResult.m_6662_()) {
                    case ENTITY -> {
                        EntityHitResult entityHit = (EntityHitResult) hitResult;
                        yield "Targeting entity: id=" + entityHit.m_82443_().m_19879_()
                                + " type="
                                + entityHit.m_82443_().m_6095_().m_147048_();
                    }
                    case BLOCK -> "Targeting block";
                    case MISS -> "Targeting miss";
                };
            }
            y = drawLine(guiGraphics, minecraft, startX, y, line);
        }

        if (showHudAnchors) {
            int centerX = screenWidth / 2;
            int centerY = screenHeight / 2;
            // Example: a 480 by 270 screen with offsets 10 and -5 puts the anchor at 250, 152,
            // which is 22 pixels below centre plus the offsets. The centre cross sits at 240, 135.
            int hudAnchorX = Math.round(screenWidth * 0.5F + (float) NanoVisorSettings.Hud.offsetX());
            int hudAnchorY = Math.round(screenHeight * 0.5F + 22.0F + (float) NanoVisorSettings.Hud.offsetY());

            drawCross(guiGraphics, centerX, centerY, CENTER_COLOR);
            drawCross(guiGraphics, hudAnchorX, hudAnchorY, HUD_ANCHOR_COLOR);

            drawLine(guiGraphics, minecraft, startX, y, "HUD anchor: x=" + hudAnchorX + " y=" + hudAnchorY);
        }
    }

    /**
     * Draws the text one pixel right and down in SHADOW_COLOR first, then in TEXT_COLOR on top,
     * with the font's own shadow turned off.
     */
    private static int drawLine(GuiGraphics guiGraphics, Minecraft minecraft, int x, int y, String text) {
        guiGraphics.m_280056_(minecraft.f_91062_, text, x + 1, y + 1, SHADOW_COLOR, false);
        guiGraphics.m_280056_(minecraft.f_91062_, text, x, y, TEXT_COLOR, false);
        // 9 is the font's line height
        return y + 9 + 2;
    }

    /**
     * Draws two rectangles one pixel thick, 7 wide and 7 tall, from x-3 to x+4 and y-3 to y+4,
     * which cross at the pixel x, y.
     */
    private static void drawCross(GuiGraphics guiGraphics, int x, int y, int color) {
        guiGraphics.m_280509_(x - 3, y, x + 4, y + 1, color);
        guiGraphics.m_280509_(x, y - 3, x + 1, y + 4, color);
    }
}
