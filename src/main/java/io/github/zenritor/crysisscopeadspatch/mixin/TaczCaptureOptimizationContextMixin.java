/*
 * Wraps each TACZ first-person gun render with OptimizedTaczCaptureContext.enter() at method entry
 * and exit() at every normal return. Code running inside renderFirstPerson therefore sees the
 * compact capture context. It hooks the same method as TaczGunComparativeProfilerMixin, but with
 * priority 790 rather than 800.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.zenritor.crysisscopeadspatch.render.OptimizedTaczCaptureContext;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mark every TACZ first-person weapon render as a compact capture context.
 */
@Pseudo
@Mixin(
        targets = "com.tacz.guns.client.renderer.item.GunItemRendererWrapper",
        remap = false,
        priority = 790
)
public abstract class TaczCaptureOptimizationContextMixin {
    @Inject(method = "renderFirstPerson", at = @At("HEAD"), require = 1)
    private void crysisscopefix$enterCompactCapture(
            LocalPlayer player,
            ItemStack itemStack,
            ItemDisplayContext context,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int light,
            float partialTick,
            CallbackInfo ci
    ) {
        // Called before any of the wrapper's own rendering, so everything the method draws happens
        // inside the context.
        OptimizedTaczCaptureContext.enter();
    }

    @Inject(method = "renderFirstPerson", at = @At("RETURN"), require = 1)
    private void crysisscopefix$exitCompactCapture(
            LocalPlayer player,
            ItemStack itemStack,
            ItemDisplayContext context,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int light,
            float partialTick,
            CallbackInfo ci
    ) {
        // Every normal return leaves the context, which keeps the enter and exit calls paired for
        // each render.
        OptimizedTaczCaptureContext.exit();
    }
}
