// Stand-in for Minecraft's PostPass: one program drawn from an input target into an output target, with the
// auxiliary samplers added to it; processing records the frame instead of drawing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.server.packs.resources.ResourceManager;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.IntSupplier;

public class PostPass implements AutoCloseable {
    private final String name;
    private final EffectInstance effect;
    public final RenderTarget f_110052_;
    public final RenderTarget f_110053_;
    private final Map<String, IntSupplier> auxAssets = new LinkedHashMap<>();
    private int processedCount;

    public PostPass(ResourceManager resourceManager, String name, RenderTarget input, RenderTarget output) throws IOException {
        this.name = name;
        this.effect = new EffectInstance(resourceManager, name);
        this.f_110052_ = input;
        this.f_110053_ = output;
    }

    public String m_110064_() {
        return name;
    }

    public void m_110069_(String samplerName, IntSupplier texture, int width, int height) {
        auxAssets.put(samplerName, texture);
    }

    public Map<String, IntSupplier> auxAssets() {
        return auxAssets;
    }

    public EffectInstance m_110074_() {
        return effect;
    }

    /** Binds the samplers as the game does, then writes the output target. */
    public void m_110065_(float partialTick) {
        effect.m_108954_("DiffuseSampler", f_110052_::m_83975_);
        auxAssets.forEach(effect::m_108954_);
        f_110053_.m_83947_(false);
        processedCount++;
    }

    public int processedCount() {
        return processedCount;
    }

    @Override
    public void close() {
        effect.close();
    }
}
