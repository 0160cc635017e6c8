/*
 * Redirects each call to NanovisionConfig's thermalMarkerModelOpacity inside the held-item shader
 * prepare method, so it reads the held-item opacity from LegacySpectrumConfig instead.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import io.github.zenritor.crysisscopeadspatch.config.LegacySpectrumConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// Keeps held-item exposure independent from vanilla mob marker opacity.
@Pseudo
@Mixin(targets = "io.github.zenritor.crysismod.client.nanovision.thermal."
        + "ThermalFirstPersonItemShaders", remap = false, priority = 1200)
public abstract class ThermalFirstPersonItemOpacityMixin {
    /**
     * require = 1 makes the mixin fail to apply if prepare contains no matching call, rather than
     * silently keeping the marker opacity.
     */
    @Redirect(
            method = "prepare(Lnet/minecraft/client/renderer/ShaderInstance;"
                    + "Lcom/mojang/blaze3d/pipeline/RenderTarget;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lio/github/zenritor/crysismod/client/"
                            + "nanovision/NanovisionConfig;thermalMarkerModelOpacity()D"
            ),
            require = 1,
            remap = false
    )
    private static double crysisscopefix$useIndependentHeldItemOpacity() {
        return LegacySpectrumConfig.heldItemOpacity();
    }
}
