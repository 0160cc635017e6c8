/*
 * Draws a text panel of power-jump state in the top-left corner, after the hotbar overlay, while
 * NanosuitKeyMappings reports the debug flag as on. It reads only EnhancedJumpClientState getters
 * that leave that state unchanged, so showing the panel doesn't alter jump behaviour. It also
 * shows raw input, velocity, position change, the speed attribute and sprint and ground flags. The
 * panel is skipped when there is no player or when the options flag checked below is set.
 */
package io.github.zenritor.crysismod.nanosuit.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "crysismod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EnhancedJumpDebugOverlay {
    private EnhancedJumpDebugOverlay() {
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())
                || !NanosuitKeyMappings.isEnhancedJumpDebugEnabled()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91066_.f_92062_) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        int x = 6;
        int y = 6;
        // font line height plus spacing
        int lineHeight = 9 + 2;
        double horizontalMotion = player.m_20184_().m_165924_();
        // Horizontal distance from the coordinate differences with the f_19854_ and f_19856_
        // fields, shown next to the velocity above for comparison; differences of 0.3 and 0.4 give
        // 0.5.
        double horizontalPositionDelta = Math.sqrt((player.m_20185_() - player.f_19854_) * (player.m_20185_() - player.f_19854_)
                + (player.m_20189_() - player.f_19856_) * (player.m_20189_() - player.f_19856_));

        // Locale.ROOT keeps a dot as the decimal separator whatever the system locale.
        String[] lines = new String[]{
                "Enhanced Jump Debug [F8]",
                "state pending=" + EnhancedJumpClientState.isRequestPending()
                        + " confirmed=" + EnhancedJumpClientState.isServerConfirmed()
                        + " remain=" + EnhancedJumpClientState.activeTicksRemaining(),
                "slow vanilla=" + EnhancedJumpClientState.lastVanillaSlowdown()
                        + " bypass=" + EnhancedJumpClientState.lastSlowdownBypassApplied(),
                "shift key=" + minecraft.f_91066_.f_92090_.m_90857_()
                        + " input=" + player.f_108618_.f_108573_
                        + " crouch=" + player.m_6047_(),
                String.format(Locale.ROOT, "input forward=%.3f left=%.3f player[xxa=%.3f zza=%.3f]",
                        player.f_108618_.f_108567_,
                        player.f_108618_.f_108566_,
                        player.f_20900_,
                        player.f_20902_),
                String.format(Locale.ROOT, "motion horizontal=%.4f y=%.4f positionHorizontal=%.4f",
                        horizontalMotion,
                        player.m_20184_().f_82480_,
                        horizontalPositionDelta),
                String.format(Locale.ROOT, "speed attribute=%.4f sprint=%s ground=%s",
                        player.m_21133_(Attributes.f_22279_),
                        player.m_20142_(),
                        player.m_20096_())
        };

        // The widest line sets the background width so that every line fits.
        int width = 0;
        for (String line : lines) {
            width = Math.max(width, minecraft.f_91062_.m_92895_(line));
        }

        // Pads 3 px on the left, top and right. With seven lines at 11 px starting at y 6, the box
        // runs from y 3 to 82. The 0xB0 alpha byte makes it translucent.
        graphics.m_280509_(x - 3, y - 3, x + width + 3, y + lines.length * lineHeight - 1, 0xB0101010);
        for (String line : lines) {
            graphics.m_280056_(minecraft.f_91062_, line, x, y, 0xFFE6F6FF, false);
            y += lineHeight;
        }
    }
}
