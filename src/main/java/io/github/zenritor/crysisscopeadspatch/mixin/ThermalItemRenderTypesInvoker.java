/*
 * Exposes the target class's static capture method, so code here can get the capture render type
 * for an original render type.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Invoker;

// Invoker for the held-item capture render type transform.
@Pseudo
@Mixin(targets = "io.github.zenritor.crysismod.client.nanovision.thermal."
        + "ThermalFirstPersonItemRenderTypes", remap = false)
public interface ThermalItemRenderTypesInvoker {
    @Invoker("capture")
    static RenderType crysisscopefix$capture(RenderType original) {
        // Reached only if the invoker was not applied, because Mixin replaces this body with the
        // real call.
        throw new AssertionError();
    }
}
