/*
 * Targets ScopeDeferredCapture from the scope mod through @Pseudo. At the return of its static
 * wrapOrdinaryModelConsumer it replaces the result with the consumer produced by
 * ThermalThirdPersonHeldItemCapture.wrapScopeDeferredTaczConsumer. Model vertices routed through
 * that wrapper can then also reach the third-person thermal capture.
 */
package io.github.zenritor.crysismod.mixin.client.nanovision;

import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalThirdPersonHeldItemCapture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(
        targets = "io.github.zenritor.crysisscopefix.render.ScopeDeferredCapture",
        remap = false,
        priority = 900
)
public abstract class ScopeDeferredThirdPersonTaczThermalMixin {

    @Inject(
            method = "wrapOrdinaryModelConsumer",
            at = @At("RETURN"),
            cancellable = true,
            require = 1,
            remap = false
    )
    private static void crysismod$teeThirdPersonTaczGun(
            VertexConsumer physicalOrScopeConsumer,
            CallbackInfoReturnable<VertexConsumer> callback
    ) {
        // The replacement is unconditional: whatever the wrapper returns, including the same
        // instance, becomes the method's result.
        callback.setReturnValue(
                ThermalThirdPersonHeldItemCapture.wrapScopeDeferredTaczConsumer(callback.getReturnValue())
        );
    }
}
