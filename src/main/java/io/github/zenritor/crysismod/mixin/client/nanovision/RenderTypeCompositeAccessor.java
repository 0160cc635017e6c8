package io.github.zenritor.crysismod.mixin.client.nanovision;

import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the composite state of a composite render type, whose class and field are not public.
 * Callers test a render type with instanceof first; only composite types carry this interface.
 */
@Mixin(targets = "net.minecraft.client.renderer.RenderType$CompositeRenderType")
public interface RenderTypeCompositeAccessor {
    /**
     * The mod prefix keeps this generated member from clashing with any other member on the target
     * class.
     */
    @Accessor("state")
    RenderType.CompositeState crysismod$getState();
}
