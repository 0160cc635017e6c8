/*
 * Targets ScopeDeferredCapture from a separately loaded scope mod through @Pseudo. At the head of
 * its static composite method it passes that class's static target to
 * ThermalFirstPersonScopeGlowMask.compositeVisibleThermalTarget, so the thermal glow work runs
 * before that method's own compositing.
 */
package io.github.zenritor.crysismod.mixin.client.nanovision;

import com.mojang.blaze3d.pipeline.RenderTarget;

import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonScopeGlowMask;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(
        targets = "io.github.zenritor.crysisscopefix.render.ScopeDeferredCapture",
        remap = false,
        priority = 700
)
public abstract class ScopeDeferredFirstPersonGlowMaskMixin {

    /**
     * Static shadow of the target class's own field, read fresh on each composite call.
     */
    @Shadow(remap = false)
    private static RenderTarget target;

    @Inject(method = "composite", at = @At("HEAD"), require = 0)
    private static void crysismod$outlineFinalVisibleScope(CallbackInfo callback) {
        ThermalFirstPersonScopeGlowMask.compositeVisibleThermalTarget(target);
    }
}
