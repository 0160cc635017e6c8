// Stand-in for Minecraft's RenderType: a named render state; the factories give one per texture, a composite of
// its texture state as in the game.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();
    private final int bufferSize;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    /**
     * A format or mode that is not a VertexFormat or VertexFormat.Mode, null included, falls back
     * to f_85812_ and QUADS. affectsCrumbling and sortOnUpload are accepted but not kept, unlike
     * in the game.
     */
    public RenderType(String name, Object format, Object mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.bufferSize = bufferSize;
        this.format = format instanceof VertexFormat vertexFormat ? vertexFormat : DefaultVertexFormat.f_85812_;
        this.mode = mode instanceof VertexFormat.Mode vertexMode ? vertexMode : VertexFormat.Mode.QUADS;
    }

    public VertexFormat m_110508_() {
        return format;
    }

    public VertexFormat.Mode m_173186_() {
        return mode;
    }

    private static RenderType named(String name) {
        return CACHE.computeIfAbsent(name, n -> new RenderType(n, null, null, 256, false, false, () -> {
        }, () -> {
        }) {
        });
    }

    /**
     * The entity factories here build a state that holds only the texture; the game's also set the
     * shader, transparency, lightmap, overlay and cull shards.
     */
    private static RenderType textured(String kind, ResourceLocation texture) {
        return CACHE.computeIfAbsent(kind + ":" + texture, name -> m_173215_(name, DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS, 256, true, false,
                CompositeState.m_110628_().m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))));
    }

    public int m_110507_() {
        return bufferSize;
    }

    /**
     * Always empty here, since CompositeRenderType does not override it; in the game, composite
     * types give their outline render type when their state affects outlines.
     */
    public Optional<RenderType> m_7280_() {
        return Optional.empty();
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        return textured("entity_cutout_no_cull", texture);
    }

    public static RenderType m_110446_(ResourceLocation texture) {
        return textured("entity_cutout", texture);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return textured("entity_translucent", texture);
    }

    public static RenderType m_110452_(ResourceLocation texture) {
        return textured("entity_cutout_no_cull_z_offset", texture);
    }

    public static RenderType m_110431_(ResourceLocation texture) {
        return textured("armor_cutout_no_cull", texture);
    }

    /**
     * u and v are ignored, and the type is cached by texture alone with no state, unlike the
     * game's.
     */
    public static RenderType m_110436_(ResourceLocation texture, float u, float v) {
        return named("energy_swirl:" + texture);
    }

    public static RenderType m_110504_() {
        return named("lines");
    }

    public static RenderType m_110451_() {
        return named("solid");
    }

    public static RenderType m_110463_() {
        return named("cutout");
    }

    /** A render type built from a composite state, as the game's RenderType.create gives. */
    public static CompositeRenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                                boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {
            }, () -> {
            });
            this.state = state;
        }

        public CompositeState state() {
            return state;
        }
    }

    /** The pieces of render state a composite render type is made of. */
    public static final class CompositeState {
        public RenderStateShard.ShaderStateShard shader = new RenderStateShard.ShaderStateShard();
        public RenderStateShard.EmptyTextureStateShard textureState = new RenderStateShard.EmptyTextureStateShard();
        /**
         * Shards left unset stay null here, whereas the game's builder starts each one at a
         * default shard.
         */
        public RenderStateShard.TransparencyStateShard transparency;
        public RenderStateShard.CullStateShard cull;
        public RenderStateShard.LightmapStateShard lightmap;
        public RenderStateShard.OverlayStateShard overlay;
        public RenderStateShard.LayeringStateShard layering;
        public RenderStateShard.WriteMaskStateShard writeMask;
        public RenderStateShard.DepthTestStateShard depthTest;
        public RenderStateShard.OutputStateShard output;
        public boolean affectsOutline;

        public static CompositeState m_110628_() {
            return new CompositeState();
        }

        public CompositeState m_173292_(RenderStateShard.ShaderStateShard value) {
            shader = value;
            return this;
        }

        public CompositeState m_173290_(RenderStateShard.TextureStateShard value) {
            textureState = value;
            return this;
        }

        public CompositeState m_110685_(RenderStateShard.TransparencyStateShard value) {
            transparency = value;
            return this;
        }

        public CompositeState m_110661_(RenderStateShard.CullStateShard value) {
            cull = value;
            return this;
        }

        public CompositeState m_110671_(RenderStateShard.LightmapStateShard value) {
            lightmap = value;
            return this;
        }

        public CompositeState m_110677_(RenderStateShard.OverlayStateShard value) {
            overlay = value;
            return this;
        }

        public CompositeState m_110669_(RenderStateShard.LayeringStateShard value) {
            layering = value;
            return this;
        }

        public CompositeState m_110687_(RenderStateShard.WriteMaskStateShard value) {
            writeMask = value;
            return this;
        }

        public CompositeState m_110663_(RenderStateShard.DepthTestStateShard value) {
            depthTest = value;
            return this;
        }

        public CompositeState m_110675_(RenderStateShard.OutputStateShard value) {
            output = value;
            return this;
        }

        public CompositeState m_110691_(boolean outline) {
            affectsOutline = outline;
            return this;
        }
    }
}
