/*
 * Loads the optimized_tacz_item shader on the client mod event bus and keeps the loaded instance
 * in a volatile field that render code reads. isAvailable decides whether
 * OptimizedTaczRenderTypes.resolve builds a replacement at all. prepare hands the shader and a
 * render target to ThermalItemShadersInvoker.
 */
package io.github.zenritor.crysisscopeadspatch.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.logging.LogUtils;

import io.github.zenritor.crysisscopeadspatch.mixin.ThermalItemShadersInvoker;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(
        modid = "crysisscopefix",
        bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT
)
public final class OptimizedTaczShaders {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation SHADER = new ResourceLocation("crysisscopefix", "optimized_tacz_item");
    /**
     * Null until registration succeeds, and set back to null when construction throws IOException.
     * Render code reads it while the registration callback writes it, so it is volatile.
     */
    private static volatile ShaderInstance shader;

    private OptimizedTaczShaders() {
    }

    @SubscribeEvent
    public static void register(RegisterShadersEvent event) {
        try {
            event.registerShader(
                    new ShaderInstance(
                            event.getResourceProvider(),
                            SHADER,
                            DefaultVertexFormat.f_85822_),
                    loaded -> shader = loaded);
        } catch (IOException error) {
            shader = null;
            LOGGER.error(
                    "[CrysisScopeFix] compact TACZ shader registration failed; legacy capture remains available",
                    error);
        }
    }

    public static ShaderInstance shader() {
        return shader;
    }

    public static boolean isAvailable() {
        return shader != null;
    }

    public static void prepare(RenderTarget target) {
        // Read once into a local so the null check and the call use the same instance, even if a
        // new registration replaces the field in between.
        ShaderInstance current = shader;
        if (current == null || target == null) {
            return;
        }
        ThermalItemShadersInvoker.crysisscopefix$prepare(current, target);
    }
}
