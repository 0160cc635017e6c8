/*
 * Replaces the RenderSystem.clear call in prepareFrame with a full-target clear. It turns scissor
 * testing off, forces color and depth writes on, sets clear depth to 1.0 and clears, then restores
 * the scissor test to its previous state.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// Keeps the physical marker clear independent of scissor state.
@Pseudo
@Mixin(targets = "io.github.zenritor.crysismod.client.nanovision.thermal."
        + "ThermalMarkerRenderTarget", remap = false, priority = 1200)
public abstract class ThermalMarkerTargetClearMixin {
    @Redirect(
            method = "prepareFrame",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/systems/RenderSystem;"
                            + "clear(IZ)V",
                    remap = false
            ),
            require = 1,
            remap = false
    )
    private static void crysisscopefix$clearWholeMarkerTarget(
            int mask,
            boolean checkError
    ) {
        // Reads the live GL state, so the finally block can restore exactly what was set before,
        // even if the clear throws.
        boolean scissorEnabled = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        try {
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
            // The color mask, depth mask and clear depth stay at these values afterwards; only the
            // scissor test is restored.
            RenderSystem.colorMask(true, true, true, true);
            RenderSystem.depthMask(true);
            RenderSystem.clearDepth(1.0);
            RenderSystem.clear(mask, checkError);
        } finally {
            if (scissorEnabled) {
                GL11.glEnable(GL11.GL_SCISSOR_TEST);
            } else {
                GL11.glDisable(GL11.GL_SCISSOR_TEST);
            }
        }
    }
}
