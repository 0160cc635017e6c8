/*
 * Runs at the HEAD of RenderSystem.clear, before the clear itself is issued, and does nothing for
 * clears that leave the stencil buffer alone.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import io.github.zenritor.crysisscopeadspatch.render.TaczAdsStencilMask;

import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Capture the ADS stencil mask before any clear that wipes the stencil buffer. */
@Mixin(value = RenderSystem.class, priority = 1200)
public abstract class RenderSystemStencilClearMixin {
    @Inject(method = "clear(IZ)V", at = @At("HEAD"))
    private static void crysisscopeadspatch$captureBeforeStencilClear(int mask, boolean checkError, CallbackInfo ci) {
        // Only the stencil bit is tested. A mask of GL_DEPTH_BUFFER_BIT | GL_STENCIL_BUFFER_BIT
        // (0x100 | 0x400) triggers the capture, but GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT does
        // not.
        if ((mask & GL11.GL_STENCIL_BUFFER_BIT) != 0) {
            TaczAdsStencilMask.captureBeforeStencilClear();
        }
    }
}
