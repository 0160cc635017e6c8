/*
 * At the head of renderTexturedMarkerInternal, ends the call early with a null return whenever
 * ShaderpackRenderPhase reports a shadow pass, so no marker geometry reaches shadow rendering.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import io.github.zenritor.crysisscopeadspatch.render.ShaderpackRenderPhase;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Skips thermal marker geometry during shaderpack shadow passes.
@Pseudo
@Mixin(targets = "io.github.zenritor.crysismod.client.nanovision.thermal."
        + "ThermalMarkerModelRenderer", remap = false, priority = 1200)
public abstract class ThermalMarkerShadowPassGuardMixin {
    @Inject(
            method = "renderTexturedMarkerInternal",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            remap = false
    )
    private static void crysisscopefix$rejectShaderpackShadowGeometry(
            CallbackInfoReturnable<?> cir
    ) {
        // setReturnValue both cancels the method and supplies null as the result the caller
        // receives.
        if (ShaderpackRenderPhase.isShadowPass()) {
            cir.setReturnValue(null);
        }
    }
}
