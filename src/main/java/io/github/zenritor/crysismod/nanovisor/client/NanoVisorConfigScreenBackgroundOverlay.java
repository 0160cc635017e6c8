/*
 * Before a NanoVisor config screen renders, draws a black, partly transparent rectangle over the
 * whole window, so it sits behind the screen's own content; its opacity comes from a debug
 * setting, and other screens are left untouched.
 */
package io.github.zenritor.crysismod.nanovisor.client;

import io.github.zenritor.crysismod.nanovisor.config.NanoVisorSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Adds a configurable backdrop behind the in-game NanoVisor config screens.
 */
@Mod.EventBusSubscriber(modid = "crysismod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NanoVisorConfigScreenBackgroundOverlay {
    private NanoVisorConfigScreenBackgroundOverlay() {
    }

    @SubscribeEvent
    public static void onScreenRenderPre(ScreenEvent.Render.Pre event) {
        if (!NanoVisorConfigScreen.isNanoVisorConfigScreen(event.getScreen())) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();

        // The setting is limited through Mth to 0.0 to 1.0 and becomes an alpha byte in the top 8
        // bits, with the RGB bits zero: 0.5 gives Math.round(127.5) = 128, so color is 0x80000000.
        float opacity = (float) Mth.m_14008_(NanoVisorSettings.Debug.configScreenBackgroundOpacity(), 0.0D, 1.0D);
        int alpha = Mth.m_14045_(Math.round(opacity * 255.0F), 0, 255);
        int color = alpha << 24;

        event.getGuiGraphics().m_280509_(0, 0, width, height, color);
    }
}
