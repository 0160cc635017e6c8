/*
 * Hooks the return of LocalPlayer.isMovingSlowly. It reports the vanilla result and the bypass
 * decision to EnhancedJumpClientState, then forces false while the bypass is on, so the slowdown
 * is not applied while it is active.
 */
package io.github.zenritor.crysismod.mixin.client.nanosuit;

import io.github.zenritor.crysismod.nanosuit.client.EnhancedJumpClientState;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LocalPlayer.class)
public class LocalPlayerEnhancedJumpMixin {

    @Inject(method = "isMovingSlowly", at = @At("RETURN"), cancellable = true)
    private void crysismod$keepEnhancedJumpAtFullInputSpeed(CallbackInfoReturnable<Boolean> callback) {
        boolean bypassSlowdown = EnhancedJumpClientState.shouldBypassSneakSlowdown();
        // Records the unmodified vanilla result before any override, so the state sees what
        // vanilla decided even in ticks where that decision is replaced.
        EnhancedJumpClientState.recordSlowdownDecision(callback.getReturnValue(), bypassSlowdown);
        if (bypassSlowdown) {
            callback.setReturnValue(false);
        }
    }
}
