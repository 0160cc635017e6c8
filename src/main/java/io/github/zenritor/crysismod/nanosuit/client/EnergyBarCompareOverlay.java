/*
 * Draws a comparison of the energy-bar lighting texture after the hotbar overlay renders. One copy
 * is drawn at its native 420×151 size, centred on the screen, and a second copy is drawn at 10%
 * scale to its right, 16 px away. Drawing is off by default and is switched only through the
 * static enabled flag, using setEnabled or toggle. Frames where the options flag checked below is
 * set draw nothing.
 */
package io.github.zenritor.crysismod.nanosuit.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "crysismod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EnergyBarCompareOverlay {
    private static final ResourceLocation ENERGY_BAR_LIGHTING =
            new ResourceLocation("crysismod", "textures/gui/energy_bar_active_lighting.png");
    private static final int SRC_W = 420;
    private static final int SRC_H = 151;
    private static final float SMALL_SCALE = 0.10F;
    private static final int GAP = 16;
    private static boolean enabled;

    private EnergyBarCompareOverlay() {
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        if (!enabled) {
            return;
        }
        // Post fires after each overlay, so matching only the hotbar stops the images from being
        // drawn once per overlay.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91066_.f_92062_) {
            return;
        }

        GuiGraphics guiGraphics = event.getGuiGraphics();
        int screenW = event.getWindow().m_85445_();
        int screenH = event.getWindow().m_85446_();

        // Integer centring: an 854-wide screen gives (854 - 420) / 2 = 217. A screen narrower than
        // 420 gives a negative value, and the image then starts off the left edge.
        int centerX = (screenW - SRC_W) / 2;
        int centerY = (screenH - SRC_H) / 2;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        guiGraphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);

        guiGraphics.m_280163_(
                ENERGY_BAR_LIGHTING,
                centerX, centerY,
                0.0F, 0.0F,
                SRC_W, SRC_H,
                SRC_W, SRC_H
        );

        // The small copy starts 16 px right of the full image's right edge. At 0.10 scale it
        // covers about 42×15 px (420×0.1 by 151×0.1).
        int smallX = centerX + SRC_W + GAP;
        int smallY = centerY;

        // Push before translating and scaling so that the matching pop restores the pose for later
        // overlays. The draw below uses 0,0 because the translation already places it.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(smallX, smallY, 0.0F);
        guiGraphics.m_280168_().m_85841_(SMALL_SCALE, SMALL_SCALE, 1.0F);

        guiGraphics.m_280163_(
                ENERGY_BAR_LIGHTING,
                0, 0,
                0.0F, 0.0F,
                SRC_W, SRC_H,
                SRC_W, SRC_H
        );

        guiGraphics.m_280168_().m_85849_();
        // Colour and blend are reset afterwards so the tint and blending don't carry into later
        // GUI rendering.
        guiGraphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Flips the flag and returns the new value in one call.
     */
    public static boolean toggle() {
        enabled = !enabled;
        return enabled;
    }
}
