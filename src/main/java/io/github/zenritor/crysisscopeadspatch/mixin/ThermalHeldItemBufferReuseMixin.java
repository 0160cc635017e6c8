/*
 * Changes the capture class's discard and resetStorage so the same builders survive between
 * passes. discard prepares each builder for reuse and no longer empties the builder map.
 * resetStorage hands back the existing fallbackBuffer instead of constructing a new BufferBuilder.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// Reuses the held-item capture builders instead of discarding and reallocating them.
@Pseudo
@Mixin(targets = "io.github.zenritor.crysismod.client.nanovision.thermal."
        + "ThermalFirstPersonItemCapture", remap = false, priority = 1150)
public abstract class ThermalHeldItemBufferReuseMixin {
    @Shadow
    private static BufferBuilder fallbackBuffer;

    @Redirect(
            method = "discard(Ljava/util/Map;Lcom/mojang/blaze3d/vertex/BufferBuilder;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/vertex/BufferBuilder;"
                            + "m_85730_()V",
                    remap = true
            ),
            require = 1
    )
    private static void crysisscopefix$prepareBuilderForReuse(BufferBuilder builder) {
        // When m_85732_ reports true, any buffer returned by m_231168_ is released with m_231200_
        // before m_85730_ runs, so abandoned data is not left on a builder that will be reused. A
        // null result is skipped.
        if (builder.m_85732_()) {
            BufferBuilder.RenderedBuffer abandoned = builder.m_231168_();
            if (abandoned != null) {
                abandoned.m_231200_();
            }
        }
        builder.m_85730_();
    }

    /**
     * The empty body turns discard's Map.clear into a no-op, so the map keeps its builders for the
     * next pass.
     */
    @Redirect(
            method = "discard(Ljava/util/Map;Lcom/mojang/blaze3d/vertex/BufferBuilder;)V",
            at = @At(value = "INVOKE", target = "Ljava/util/Map;clear()V"),
            require = 1
    )
    private static void crysisscopefix$keepFixedBuilders(Map<?, ?> builders) {
    }

    /**
     * Every BufferBuilder construction in resetStorage yields the shadowed fallbackBuffer and
     * ignores initialCapacity. Whatever fallbackBuffer holds at that moment, null included, is
     * what the caller receives.
     */
    @Redirect(
            method = "resetStorage()V",
            at = @At(value = "NEW",
                    target = "com.mojang.blaze3d.vertex.BufferBuilder"),
            require = 1
    )
    private static BufferBuilder crysisscopefix$reuseFallbackBuilder(
            int initialCapacity
    ) {
        return fallbackBuffer;
    }
}
