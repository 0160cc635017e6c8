/*
 * Builds and caches the render types used to draw the first-person arm for the thermal view. There
 * are two kinds: a warm type that draws with the warm arm shader into
 * ThermalFirstPersonArmRenderTarget.OUTPUT, and a depth-only type that uses an inherited shader
 * shard and sets no output target of its own. Each kind is cached per texture, so repeated calls
 * with the same texture return the same instance. The warm kind has a second, v3 cache, and the
 * visual preset decides which cache is used on each call.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Extending RenderStateShard gives access to the inherited shard constants used below; the private
 * constructor is not called anywhere in the class.
 */
public final class ThermalFirstPersonArmRenderTypes extends RenderStateShard {
    /**
     * Warm and v3 warm types are kept in separate maps because they are built differently for the
     * same texture; both stay filled after a preset switch.
     */
    private static final Map<ResourceLocation, RenderType> WARM_TYPES = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> V3_WARM_TYPES = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> DEPTH_TYPES = new ConcurrentHashMap<>();

    private ThermalFirstPersonArmRenderTypes() {
        super("nanovision_first_person_arm_render_types", () -> {}, () -> {});
    }

    /**
     * The preset is read on every call, so a config change takes effect on the next lookup without
     * clearing either cache; computeIfAbsent builds at most one type per texture and map.
     */
    public static RenderType warm(ResourceLocation texture) {
        if (NanovisionConfig.thermalVisualPreset().usesOptimizedV3Pipeline()) {
            return V3_WARM_TYPES.computeIfAbsent(texture, ThermalFirstPersonArmRenderTypes::createV3WarmType);
        }
        return WARM_TYPES.computeIfAbsent(texture, ThermalFirstPersonArmRenderTypes::createWarmType);
    }

    public static RenderType depthOnly(ResourceLocation texture) {
        return DEPTH_TYPES.computeIfAbsent(texture, ThermalFirstPersonArmRenderTypes::createDepthType);
    }

    private static RenderType createWarmType(ResourceLocation texture) {
        return createWarmType(texture, false);
    }

    private static RenderType createV3WarmType(ResourceLocation texture) {
        return createWarmType(texture, true);
    }

    /**
     * The two variants differ only in their name and in the sixth argument below, which is true
     * for the plain variant and false for v3.
     */
    private static RenderType createWarmType(ResourceLocation texture, boolean optimizedV3) {
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(new RenderStateShard.ShaderStateShard(ThermalFirstPersonArmShaders::warmArmShader))
                .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                .m_110685_(f_110134_)
                .m_110661_(f_110110_)
                .m_110663_(f_110113_)
                .m_110687_(f_110114_)
                .m_110675_(ThermalFirstPersonArmRenderTarget.OUTPUT)
                .m_110691_(true);
        // Distinct names keep the plain and v3 warm types apart, since both are otherwise built
        // from the same state.
        return RenderType.m_173215_(
                optimizedV3
                        ? "crysismod_nanovision_first_person_warm_arm_v3"
                        : "crysismod_nanovision_first_person_warm_arm",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                !optimizedV3,
                state);
    }

    /**
     * Uses the same texture, vertex format and quad mode as the warm type, so one arm mesh can be
     * drawn with either.
     */
    private static RenderType createDepthType(ResourceLocation texture) {
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(f_173114_)
                .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                .m_110685_(f_110134_)
                .m_110661_(f_110110_)
                .m_110663_(f_110113_)
                .m_110687_(f_110116_)
                .m_110691_(true);
        return RenderType.m_173215_(
                "crysismod_nanovision_first_person_arm_depth",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                false,
                state);
    }
}
