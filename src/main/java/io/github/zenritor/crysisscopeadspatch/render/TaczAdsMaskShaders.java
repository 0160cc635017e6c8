/*
 * Registers the ads_stencil_replay shader on the client mod event bus with vertex format
 * DefaultVertexFormat.f_85817_. The loaded instance is exposed package-private to code in this
 * render package. The field stays null until the shader loads and becomes null if a registration
 * throws IOException, so callers must handle null.
 */
package io.github.zenritor.crysisscopeadspatch.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.logging.LogUtils;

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
public final class TaczAdsMaskShaders {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation MASK_REPLAY_SHADER =
            new ResourceLocation("crysisscopefix", "ads_stencil_replay");
    /**
     * Written by the registration callback and read at render time, hence volatile.
     */
    private static volatile ShaderInstance maskReplayShader;

    private TaczAdsMaskShaders() {
    }

    @SubscribeEvent
    public static void register(final RegisterShadersEvent event) {
        try {
            event.registerShader(
                    new ShaderInstance(
                            event.getResourceProvider(),
                            MASK_REPLAY_SHADER,
                            DefaultVertexFormat.f_85817_
                    ),
                    shader -> maskReplayShader = shader
            );
        } catch (IOException error) {
            maskReplayShader = null;
            LOGGER.error("[CrysisScopeFix] failed to register ADS stencil replay shader", error);
        }
    }

    static ShaderInstance maskReplayShader() {
        return maskReplayShader;
    }
}
