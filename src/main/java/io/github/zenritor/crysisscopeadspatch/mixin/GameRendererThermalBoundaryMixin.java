/*
 * Just before the first RenderSystem.clear in GameRenderer.render, replays pending thermal work
 * for the first-person arm and the held item. It does this only when either has something queued.
 * It clears the depth buffer with the scissor test off and depth writes on, then restores those
 * two states exactly. Next, it draws the pending arm composite and flushes the deferred item
 * capture onto that cleared depth. The first replay that draws something is logged once.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonArmComposite;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonItemCapture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;

import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GameRenderer.class, priority = 1200)
public abstract class GameRendererThermalBoundaryMixin {
    private static final Logger CRYSISSCOPEFIX$LOGGER = LogUtils.getLogger();
    private static boolean crysisscopefix$logged;

    /**
     * ordinal = 0 selects the first clear call in render, and shift BEFORE runs this hook just
     * before it.
     */
    @Inject(method = "render", at = @At(value = "INVOKE",
        target = "Lcom/mojang/blaze3d/systems/RenderSystem;clear(IZ)V", ordinal = 0, shift = At.Shift.BEFORE,
        remap = false), require = 1)
    private void crysisscopefix$flushThermalBeforeGuiSetup(float partialTick, long nanoTime,
        boolean renderLevel, CallbackInfo ci) {
        // Skip saving/restoring the depth and scissor state unless a thermal
        // replay is actually pending.
        if (!ThermalFirstPersonArmComposite.hasPendingShaderpackComposite()
                && !ThermalFirstPersonItemCapture.hasPending()) {
            return;
        }

        // Both states are read before they are changed, so the finally block can put back whatever
        // earlier rendering had set.
        boolean scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        try {
            // The scissor test is turned off so the clear covers the whole buffer. Depth writes
            // are enabled because a depth clear has no effect while the depth write mask is false.
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
            GL11.glDepthMask(true);
            // 1.0 is the far depth value, so the replay below draws against an empty depth buffer,
            // not the level's depth.
            RenderSystem.clearDepth(1.0D);
            RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
        } finally {
            // The restore sits in finally, so a failing clear still leaves the mask and scissor
            // states as they were found.
            GL11.glDepthMask(depthMask);
            if (scissor) {
                GL11.glEnable(GL11.GL_SCISSOR_TEST);
            } else {
                GL11.glDisable(GL11.GL_SCISSOR_TEST);
            }
        }

        // The two replays are separate statements, so the item flush runs even when the arm
        // composite draws nothing, and the other way round.
        boolean armRendered = ThermalFirstPersonArmComposite.renderPendingShaderpackComposite();
        boolean itemRendered = ThermalFirstPersonItemCapture.flushDeferred();
        // The flag is a plain static that is never reset, so the message appears at most once per
        // run, after the first replay that draws.
        if ((armRendered || itemRendered) && !crysisscopefix$logged) {
            crysisscopefix$logged = true;
            CRYSISSCOPEFIX$LOGGER.info(
                "[CrysisScopeFix] completed arm and held-item thermal replay on isolated pre-GUI depth");
        }
    }
}
