/*
 * Chooses, for a given render type, either the supplied legacy type or a cached replacement that
 * draws with the shader from OptimizedTaczShaders. A replacement is made only when that shader is
 * loaded, the original uses QUADS with DefaultVertexFormat.f_85812_, and the original carries a
 * cutout texture read through the composite-state accessors. Replacements are cached per texture
 * in TYPES and recorded in OPTIMIZED, so isOptimized can recognize them later.
 */
package io.github.zenritor.crysisscopeadspatch.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import io.github.zenritor.crysismod.mixin.client.nanovision.RenderTypeCompositeAccessor;
import io.github.zenritor.crysismod.mixin.client.nanovision.RenderTypeCompositeStateAccessor;
import io.github.zenritor.crysismod.mixin.client.nanovision.TextureStateShardAccessor;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Extending RenderStateShard gives access to the protected static shard constants used in create.
 * The private constructor only satisfies the superclass and is never called here.
 */
public final class OptimizedTaczRenderTypes extends RenderStateShard {
    /**
     * Keyed only by texture, so two originals with the same texture but other differing state
     * share one replacement.
     */
    private static final Map<ResourceLocation, RenderType> TYPES = new ConcurrentHashMap<>();
    private static final Set<RenderType> OPTIMIZED = ConcurrentHashMap.newKeySet();

    private OptimizedTaczRenderTypes() {
        super("crysisscopefix_optimized_tacz_types", () -> {
        }, () -> {
        });
    }

    public static RenderType resolve(RenderType original, RenderType legacy) {
        if (!OptimizedTaczShaders.isAvailable()
                || original == null
                || legacy == null
                || original.m_110508_() != DefaultVertexFormat.f_85812_
                || original.m_173186_() != VertexFormat.Mode.QUADS
                || !(original instanceof RenderTypeCompositeAccessor composite)) {
            return legacy;
        }

        EmptyTextureStateShard textureState;
        // Casting through Object lets the compiler accept a cast to the accessor interface, which
        // the state type is not declared to implement.
        textureState = ((RenderTypeCompositeStateAccessor) (Object) composite.crysismod$getState())
                .crysismod$getTextureState();
        Optional<ResourceLocation> texture = ((TextureStateShardAccessor) textureState).crysismod$cutoutTexture();
        // Without a cutout texture there is no cache key, so the legacy type is returned
        // unchanged.
        if (texture.isEmpty()) {
            return legacy;
        }
        // computeIfAbsent runs create once for a texture absent from the map, and later calls with
        // that texture get the same instance back.
        return TYPES.computeIfAbsent(texture.get(), OptimizedTaczRenderTypes::create);
    }

    public static boolean isOptimized(RenderType type) {
        return OPTIMIZED.contains(type);
    }

    private static RenderType create(ResourceLocation texture) {
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(new RenderStateShard.ShaderStateShard(OptimizedTaczShaders::shader))
                .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                .m_110685_(f_110139_)
                .m_110661_(f_110110_)
                .m_110663_(f_110113_)
                .m_110687_(f_110114_)
                .m_110675_(f_110123_)
                .m_110691_(true);
        RenderType type = RenderType.m_173215_(
                "crysisscopefix_optimized_tacz_entity",
                DefaultVertexFormat.f_85822_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                false,
                state);
        // Added here before computeIfAbsent stores it, so isOptimized is already true by the time
        // resolve returns the type.
        OPTIMIZED.add(type);
        return type;
    }
}
