/*
 * Adjusts wrap in the held-item capture class at two points: the render type chosen for capture
 * and the vertex consumer fetched for it. The legacy capture type is always computed first. When
 * the config switch and the capture context are both active, OptimizedTaczRenderTypes.resolve
 * picks the final type from the original and the legacy types. Any consumer fetched for a type
 * that isOptimized recognises is wrapped in CompactEntityVertexConsumer, which links the two
 * redirects.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.zenritor.crysisscopeadspatch.config.LegacySpectrumConfig;
import io.github.zenritor.crysisscopeadspatch.render.CompactEntityVertexConsumer;
import io.github.zenritor.crysisscopeadspatch.render.OptimizedTaczCaptureContext;
import io.github.zenritor.crysisscopeadspatch.render.OptimizedTaczRenderTypes;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// Swaps in compact render types and vertex consumers for the optional optimized capture pass.
@Pseudo
@Mixin(targets = "io.github.zenritor.crysismod.client.nanovision.thermal."
        + "ThermalFirstPersonItemCapture", remap = false, priority = 1100)
public abstract class ThermalTaczCaptureOptimizationMixin {
    @Redirect(
            method = "wrap(Lio/github/zenritor/crysismod/client/"
                    + "nanovision/thermal/CaptureChannel;Lnet/minecraft/client/"
                    + "renderer/RenderType;Lcom/mojang/blaze3d/vertex/"
                    + "VertexConsumer;)Lcom/mojang/blaze3d/vertex/VertexConsumer;",
            at = @At(
                    value = "INVOKE",
                    target = "Lio/github/zenritor/crysismod/client/"
                            + "nanovision/thermal/ThermalFirstPersonItemRenderTypes;"
                            + "capture(Lnet/minecraft/client/renderer/RenderType;)"
                            + "Lnet/minecraft/client/renderer/RenderType;"
            ),
            require = 1
    )
    private static RenderType crysisscopefix$selectCompactType(RenderType original) {
        // Calls the real capture through the invoker, because this redirect replaces the original
        // call. The legacy result serves both as the fallback and as an input to resolve.
        RenderType legacy =
                ThermalItemRenderTypesInvoker.crysisscopefix$capture(original);
        // The config is checked first, so OptimizedTaczCaptureContext is consulted only when
        // optimized capture is enabled.
        if (LegacySpectrumConfig.optimizedTaczCapture()
                && OptimizedTaczCaptureContext.isActive()) {
            return OptimizedTaczRenderTypes.resolve(original, legacy);
        }
        return legacy;
    }

    @Redirect(
            method = "wrap(Lio/github/zenritor/crysismod/client/"
                    + "nanovision/thermal/CaptureChannel;Lnet/minecraft/client/"
                    + "renderer/RenderType;Lcom/mojang/blaze3d/vertex/"
                    + "VertexConsumer;)Lcom/mojang/blaze3d/vertex/VertexConsumer;",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/MultiBufferSource$"
                            + "BufferSource;m_6299_(Lnet/minecraft/client/"
                            + "renderer/RenderType;)Lcom/mojang/blaze3d/vertex/"
                            + "VertexConsumer;",
                    remap = true
            ),
            require = 1
    )
    private static VertexConsumer crysisscopefix$adaptCompactConsumer(
            MultiBufferSource.BufferSource source,
            RenderType type
    ) {
        // Fetches the consumer exactly as the replaced call would, then wraps it only for
        // optimized types, so the legacy path receives the plain consumer.
        VertexConsumer consumer = source.m_6299_(type);
        return OptimizedTaczRenderTypes.isOptimized(type)
                ? new CompactEntityVertexConsumer(consumer)
                : consumer;
    }
}
