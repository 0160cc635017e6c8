/*
 * Runs at the end of vanilla KeyboardInput.tick, after that tick's input flags have been filled
 * in. It clears one of two flags whenever EnhancedJumpClientState asks for that input to be
 * suppressed, so the player sees the cleared value for this tick.
 */
package io.github.zenritor.crysismod.mixin.client.nanosuit;

import io.github.zenritor.crysismod.nanosuit.client.EnhancedJumpClientState;

import net.minecraft.client.player.Input;
import net.minecraft.client.player.KeyboardInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardInput.class)
public class KeyboardInputEnhancedJumpMixin {

    @Inject(method = "tick", at = @At("TAIL"))
    private void crysismod$clearCrouchOnlyAfterConfirmedTakeoff(
            boolean slowDown,
            float slowDownFactor,
            CallbackInfo callback
    ) {
        // The cast through Object is needed because the mixin class is not declared as a subtype
        // of Input; at runtime, this is the KeyboardInput instance.
        Input input = (Input) (Object) this;
        if (EnhancedJumpClientState.shouldSuppressVanillaJumpInput()) {
            input.f_108572_ = false;
        }
        if (EnhancedJumpClientState.shouldSuppressCrouchInput()) {
            input.f_108573_ = false;
        }
    }
}
