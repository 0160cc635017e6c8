// Stand-in for Minecraft's RenderStateShard: a named piece of render state with its setup and clear actions.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

import java.util.Optional;
import java.util.function.Supplier;

public abstract class RenderStateShard {
    protected final String f_110133_;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.f_110133_ = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void m_110185_() {
        setupState.run();
    }

    public void m_110188_() {
        clearState.run();
    }

    @Override
    public String toString() {
        return f_110133_;
    }

    /**
     * These transparency shards carry only a name, with setup and clear doing nothing; in the game
     * their setup enables blending with a blend function and clear disables it again.
     */
    protected static final TransparencyStateShard f_110134_ = new TransparencyStateShard("no_transparency");
    protected static final TransparencyStateShard f_110135_ = new TransparencyStateShard("additive_transparency");
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency");
    /**
     * The cull, lightmap and overlay shards here only hold their flag, and their setup is empty;
     * in the game, setup changes the matching render state.
     */
    protected static final CullStateShard f_110158_ = new CullStateShard(true);
    protected static final CullStateShard f_110110_ = new CullStateShard(false);
    protected static final LightmapStateShard f_110152_ = new LightmapStateShard(true);
    protected static final LightmapStateShard f_110153_ = new LightmapStateShard(false);
    protected static final OverlayStateShard f_110154_ = new OverlayStateShard(true);
    protected static final OverlayStateShard f_110155_ = new OverlayStateShard(false);
    protected static final LayeringStateShard f_110119_ = new LayeringStateShard("view_offset_z_layering");
    protected static final WriteMaskStateShard f_110114_ = new WriteMaskStateShard(true, true);
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, false);
    protected static final WriteMaskStateShard f_110116_ = new WriteMaskStateShard(false, true);
    protected static final DepthTestStateShard f_110113_ = new DepthTestStateShard("<=", 515);
    protected static final OutputStateShard f_110123_ = new OutputStateShard("main_target", () -> {
    }, () -> {
    });
    protected static final ShaderStateShard f_173114_ = new ShaderStateShard(GameRenderer::m_172679_);
    protected static final ShaderStateShard f_173066_ = new ShaderStateShard(GameRenderer::m_172679_);
    protected static final ShaderStateShard f_173073_ = new ShaderStateShard(GameRenderer::m_172679_);

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) {
            super(name, () -> {
            }, () -> {
            });
        }
    }

    public static class BooleanStateShard extends RenderStateShard {
        private final boolean enabled;

        public BooleanStateShard(String name, boolean enabled) {
            super(name, () -> {
            }, () -> {
            });
            this.enabled = enabled;
        }

        public boolean enabled() {
            return enabled;
        }
    }

    public static class CullStateShard extends BooleanStateShard {
        public CullStateShard(boolean cull) {
            super("cull", cull);
        }
    }

    public static class LightmapStateShard extends BooleanStateShard {
        public LightmapStateShard(boolean lightmap) {
            super("lightmap", lightmap);
        }
    }

    public static class OverlayStateShard extends BooleanStateShard {
        public OverlayStateShard(boolean overlay) {
            super("overlay", overlay);
        }
    }

    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name) {
            super(name, () -> {
            }, () -> {
            });
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean color, boolean depth) {
            super("write_mask_state", () -> {
            }, () -> {
            });
        }
    }

    /** The shader comes from the supplier when the state is set up, as in the game. */
    public static class ShaderStateShard extends RenderStateShard {
        private final Optional<Supplier<ShaderInstance>> shader;

        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            // Setup does nothing here, so the supplier is only read through shader(); in the game,
            // setup passes it to RenderSystem.setShader.
            super("shader", () -> {
            }, () -> {
            });
            this.shader = Optional.of(shader);
        }

        public ShaderStateShard() {
            super("shader", () -> {
            }, () -> {
            });
            this.shader = Optional.empty();
        }

        public ShaderInstance shader() {
            return shader.map(Supplier::get).orElse(null);
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        private final int function;

        public DepthTestStateShard(String name, int function) {
            super("depth_test", () -> {
            }, () -> {
            });
            this.function = function;
        }

        public int function() {
            return function;
        }
    }

    /** The render target a render type draws into; its setup binds the target. */
    public static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard(Runnable setupState, Runnable clearState) {
            super("texture", setupState, clearState);
        }

        EmptyTextureStateShard() {
            this(() -> {
            }, () -> {
            });
        }

        protected Optional<ResourceLocation> cutoutTexture() {
            return Optional.empty();
        }
    }

    public static class TextureStateShard extends EmptyTextureStateShard {
        private final Optional<ResourceLocation> texture;
        private final boolean blur;
        private final boolean mipmap;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            // blur and mipmap are only stored, and setup binds nothing; in the game, the texture
            // shard binds its texture with those filter settings at setup.
            super();
            this.texture = Optional.of(texture);
            this.blur = blur;
            this.mipmap = mipmap;
        }

        public Optional<ResourceLocation> texture() {
            return texture;
        }

        @Override
        protected Optional<ResourceLocation> cutoutTexture() {
            return texture;
        }
    }
}
