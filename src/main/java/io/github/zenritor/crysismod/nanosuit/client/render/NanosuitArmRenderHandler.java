/*
 * Decides, for each first-person arm render event, whether the nanosuit arm replaces the vanilla
 * hand. Login and the moment a full set appears both start a short warm-up, during which vanilla
 * draws the hand. After the warm-up, the dispatcher renders the arm, and the event is cancelled
 * only when the dispatcher reports success. Every exit path resets the dispatcher's transient
 * render state, including a thrown failure, so nothing carries over from one frame to the next.
 */
package io.github.zenritor.crysismod.nanosuit.client.render;

import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorUtil;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

public final class NanosuitArmRenderHandler {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int WARMUP_FRAMES_AFTER_LOGIN = 12;
    private static final int WARMUP_FRAMES_AFTER_SET_EQUIP = 4;
    /**
     * Static, so the first-event log line is written once across all handler instances.
     */
    private static boolean firstEventLogged;

    private int warmupFrames;
    private boolean hadFullSetLastFrame;

    @SubscribeEvent
    public void onClientLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        // A new session starts with the longer login warm-up. It also makes the next full-set
        // frame count as a fresh equip.
        this.warmupFrames = WARMUP_FRAMES_AFTER_LOGIN;
        this.hadFullSetLastFrame = false;
        NanosuitFirstPersonArmRenderDispatcher.resetTransientRenderState();
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onRenderArm(RenderArmEvent event) {
        AbstractClientPlayer player = event.getPlayer();
        boolean fullSet = player != null && NanosuitArmorUtil.hasFullSet(player);
        if (!firstEventLogged) {
            firstEventLogged = true;
            LOGGER.info("[CrysisMod] Nanosuit RenderArmEvent active (arm={}, fullSet={})", event.getArm(), fullSet);
        }

        if (!fullSet) {
            this.hadFullSetLastFrame = false;
            // Losing the set clears any remaining warm-up, so re-equipping starts from the 4-frame
            // equip delay.
            this.warmupFrames = 0;
            NanosuitFirstPersonArmRenderDispatcher.resetTransientRenderState();
            return;
        }

        if (!this.hadFullSetLastFrame) {
            this.hadFullSetLastFrame = true;
            // Math.max keeps a longer login warm-up that is still running: with 12 frames left it
            // stays 12 rather than dropping to 4.
            this.warmupFrames = Math.max(this.warmupFrames, WARMUP_FRAMES_AFTER_SET_EQUIP);
            NanosuitFirstPersonArmRenderDispatcher.resetTransientRenderState();
        }

        // Let vanilla draw the hand for a few frames after login or equipping the full set
        if (this.warmupFrames > 0) {
            --this.warmupFrames;
            NanosuitFirstPersonArmRenderDispatcher.resetTransientRenderState();
            return;
        }

        boolean rendered = false;
        try {
            rendered = NanosuitFirstPersonArmRenderDispatcher.renderArm(event);
        } catch (Throwable t) {
            LOGGER.warn("[CrysisMod] Nanosuit arm render failed, fallback to vanilla hand", t);
        } finally {
            NanosuitFirstPersonArmRenderDispatcher.resetTransientRenderState();
        }

        if (rendered) {
            event.setCanceled(true);
        }
    }
}
