/*
 * Appends OptimizedTaczShaders.prepare at every return of prepareGeometryOverlay. The compact
 * shader is therefore prepared with the same render target, after the shared preparation has
 * finished.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;

import io.github.zenritor.crysisscopeadspatch.render.OptimizedTaczShaders;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Adds the compact shader preparation without replacing shared preparation.
@Pseudo
@Mixin(targets = "io.github.zenritor.crysismod.client.nanovision.thermal."
        + "ThermalFirstPersonItemShaders", remap = false, priority = 1100)
public abstract class ThermalItemShaderPreparationMixin {
    @Inject(
            method = "prepareGeometryOverlay(Lcom/mojang/blaze3d/pipeline/"
                    + "RenderTarget;)V",
            at = @At("RETURN"),
            require = 1
    )
    private static void crysisscopefix$prepareCompactTaczShader(
            RenderTarget target,
            CallbackInfo ci
    ) {
        // Hooking RETURN instead of HEAD keeps the original preparation intact and first. If
        // prepareGeometryOverlay throws, this call is skipped.
        OptimizedTaczShaders.prepare(target);
    }
}
