/*
 * Mixin invoker that calls the cutoutTexture method of RenderStateShard.EmptyTextureStateShard,
 * such as the shard returned by RenderTypeCompositeStateAccessor, and returns its Optional texture
 * location.
 */
package io.github.zenritor.crysismod.mixin.client.nanovision;

import java.util.Optional;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(RenderStateShard.EmptyTextureStateShard.class)
public interface TextureStateShardAccessor {
    @Invoker("cutoutTexture")
    Optional<ResourceLocation> crysismod$cutoutTexture();
}
