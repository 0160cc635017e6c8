/*
 * Mixin accessor that exposes the private textureState of RenderType.CompositeState: cast a
 * CompositeState to this interface and call crysismod$getTextureState.
 */
package io.github.zenritor.crysismod.mixin.client.nanovision;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RenderType.CompositeState.class)
public interface RenderTypeCompositeStateAccessor {
    @Accessor("textureState")
    RenderStateShard.EmptyTextureStateShard crysismod$getTextureState();
}
