/*
 * Targets Iris's FullyBufferedMultiBufferSource through @Pseudo, so the mixin is only applied when
 * that class is present. At the return of m_6299_ it passes the chosen RenderType and the returned
 * VertexConsumer to ThermalFirstPersonItemCapture.wrapBackend. That lets vertices buffered through
 * Iris reach the thermal capture as well.
 */
package io.github.zenritor.crysismod.mixin.client.nanovision;

import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonItemCapture;

import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(
        targets = "net.irisshaders.batchedentityrendering.impl.FullyBufferedMultiBufferSource",
        priority = 900,
        remap = false
)
public abstract class FullyBufferedHeldItemCaptureMixin {

    @Inject(method = "m_6299_", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void crysismod$teeFullyBufferedItemConsumer(RenderType renderType,
            CallbackInfoReturnable<VertexConsumer> callback) {
        VertexConsumer original = callback.getReturnValue();
        VertexConsumer wrapped = ThermalFirstPersonItemCapture.wrapBackend(renderType, original);
        // The return value is only replaced when wrapBackend hands back a different instance.
        // Getting the original back means the result stays untouched.
        if (wrapped != original) {
            callback.setReturnValue(wrapped);
        }
    }
}
