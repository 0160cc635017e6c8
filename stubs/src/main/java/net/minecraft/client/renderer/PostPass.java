// Stand-in for Minecraft's PostPass: one program drawn from an input target into an output target; processing counts
// the runs instead of drawing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.server.packs.resources.ResourceManager;

import java.io.IOException;
import java.util.function.IntSupplier;

public class PostPass implements AutoCloseable {
    private final String name;
    private final EffectInstance effect;
    private int processedCount;

    public PostPass(ResourceManager resourceManager, String name, RenderTarget input, RenderTarget output) throws IOException {
        this.name = name;
        this.effect = new EffectInstance(resourceManager, name);
    }

    public String m_110064_() {
        return name;
    }

    public void m_110069_(String samplerName, IntSupplier texture, int width, int height) {
    }

    public EffectInstance m_110074_() {
        return effect;
    }

    /**
     * Only counts the run; Minecraft's pass draws the input into the output target.
     */
    public void m_110065_(float partialTick) {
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
