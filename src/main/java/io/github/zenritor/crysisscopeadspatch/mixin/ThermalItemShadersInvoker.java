/*
 * Exposes the static prepare method of the held-item shader class, so it can be called with a
 * chosen shader instance and render target.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.renderer.ShaderInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Invoker;

// Invoker for the held-item shader prepare operation.
@Pseudo
@Mixin(targets = "io.github.zenritor.crysismod.client.nanovision.thermal."
        + "ThermalFirstPersonItemShaders", remap = false)
public interface ThermalItemShadersInvoker {
    @Invoker("prepare")
    static void crysisscopefix$prepare(ShaderInstance shader, RenderTarget target) {
        // Placeholder body that Mixin replaces with the call to prepare, so reaching this throw
        // means the invoker was not applied.
        throw new AssertionError();
    }
}
