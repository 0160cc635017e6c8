/*
 * Owns one offscreen colour and depth target, sized to the main target, into which the
 * first-person arm mask is drawn while shaderpacks control the scene pass. prepare clears it once
 * per pass and records the caller's framebuffer state as armOwnerState. The OUTPUT shard binds it
 * around each tagged draw and then restores whatever was bound before. getOrCreate rebuilds the
 * target whenever the main target's size changes, and close releases it and resets all static
 * state.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderStateShard;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL43;
import org.slf4j.Logger;

/** Separate coverage target for the first-person arm while shaderpacks own the scene shader pass. */
public final class ThermalFirstPersonArmRenderTarget extends RenderStateShard {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static RenderTarget target;
    private static int width;
    private static int height;
    /**
     * Framebuffer state seen by the latest successful prepare; null if the target could not be
     * created.
     */
    private static ThermalFramebufferState armOwnerState;

    /** Active for the duration of the tagged arm pass; restores that exact caller framebuffer state. */
    private static ThermalFramebufferState outputPreviousState;

    private static boolean loggedForeignOwner;

    /**
     * Setup binds the arm target for each tagged draw; clear resets masks, depth and blend, then
     * rebinds the framebuffer captured in setup.
     */
    public static final OutputStateShard OUTPUT = new OutputStateShard(
            "crysismod_nanovision_fpv_arm_target",
            () -> {
                // Remember the caller's framebuffer state so the clear phase can restore it.
                outputPreviousState = ThermalFramebufferState.capture();
                // If no target can be made, only sRGB is disabled and the draw goes to whatever
                // framebuffer is already bound.
                RenderTarget current = getOrCreate();
                if (current != null) {
                    current.m_83947_(true);
                }
                GL11.glDisable(GL43.GL_FRAMEBUFFER_SRGB);
            },
            () -> {
                RenderSystem.colorMask(true, true, true, true);
                RenderSystem.depthMask(true);
                RenderSystem.enableDepthTest();
                RenderSystem.disableBlend();
                if (outputPreviousState != null) {
                    outputPreviousState.restore();
                    outputPreviousState = null;
                }
            });

    private ThermalFirstPersonArmRenderTarget() {
        // Empty setup and clear, because the class works only through its statics and the OUTPUT
        // shard.
        super("nanovision_fpv_arm_target", () -> {}, () -> {});
    }

    public static boolean prepare() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.m_91385_() == null) {
            return false;
        }
        // The caller state is restored in finally, so the target is cleared but not left bound,
        // even when capture fails.
        ThermalFramebufferState callerState = ThermalFramebufferState.capture();
        try {
            RenderTarget current = getOrCreate();
            if (current == null) {
                armOwnerState = null;
                return false;
            }
            armOwnerState = callerState;
            current.m_83947_(true);
            GL11.glDisable(GL43.GL_FRAMEBUFFER_SRGB);
            RenderSystem.clearColor(0.0f, 0.0f, 0.0f, 0.0f);
            // Clears both colour and depth to transparent black so the previous frame's arm mask
            // cannot leak into this pass.
            RenderSystem.clear(GL43.GL_COLOR_BUFFER_BIT | GL43.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
            return true;
        } finally {
            // Leave GL in the renderer's current state, regardless of whether arm capture succeeded.
            callerState.restore();
            RenderSystem.colorMask(true, true, true, true);
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.disableBlend();
        }
    }

    static ThermalFramebufferState armOwnerState() {
        return armOwnerState;
    }

    static void logOwnerOnce(RenderTarget mainTarget) {
        ThermalFramebufferState owner = armOwnerState;
        // Logs once, only when the captured draw framebuffer differs from the vanilla main
        // target's.
        if (owner == null || mainTarget == null || loggedForeignOwner || owner.drawFramebuffer() == mainTarget.f_83920_) {
            return;
        }
        loggedForeignOwner = true;
        LOGGER.info("[CrysisMod][Nanovision] first-person thermal arm preserving caller framebuffer draw={} instead of vanilla main={} viewport={}x{}",
                owner.drawFramebuffer(),
                mainTarget.f_83920_,
                owner.viewportWidth(),
                owner.viewportHeight());
    }

    public static RenderTarget getOrCreate() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.m_91268_() == null || minecraft.m_91385_() == null) {
            return null;
        }
        int targetWidth = minecraft.m_91385_().f_83915_;
        int targetHeight = minecraft.m_91385_().f_83916_;
        if (target != null && targetWidth == width && targetHeight == height) {
            return target;
        }
        // close also drops armOwnerState and outputPreviousState, so a resize in the middle of a
        // pass discards the captured states.
        close();
        target = new TextureTarget(targetWidth, targetHeight, true, Minecraft.f_91002_);
        // Transparent black clear colour, matching the clear done in prepare.
        target.m_83931_(0.0f, 0.0f, 0.0f, 0.0f);
        target.m_83936_(GL11.GL_LINEAR);
        width = targetWidth;
        height = targetHeight;
        return target;
    }

    public static void close() {
        if (target != null) {
            target.m_83930_();
            target = null;
        }
        width = 0;
        height = 0;
        armOwnerState = null;
        outputPreviousState = null;
        loggedForeignOwner = false;
    }
}
