package io.github.zenritor.crysisscopeadspatch.mixin;

import io.github.zenritor.crysisscopeadspatch.render.OculusPreHandDepth;

import java.util.function.IntSupplier;

import net.minecraft.client.renderer.PostPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * NanoVision scans depth to detect the outer AdS silhouette.  Feed its SceneDepthSampler
 * the pre-hand depth texture when one is available, falling back to the original texture,
 * without changing the shader or post-pass structure itself.
 */
@Pseudo
@Mixin(targets = "io.github.zenritor.crysismod.client.nanovision.NanovisionPostProcessor", remap = false, priority = 1200)
public abstract class NanovisionSceneDepthMixin {
    /**
     * Intercepts every addAuxAsset call in both pass builders; require = 1 fails loudly if the
     * call vanishes, instead of silently keeping the post-hand depth.
     */
    @Redirect(
            method = {"createClassicPasses", "createCinematicPasses"},
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/PostPass;m_110069_(Ljava/lang/String;Ljava/util/function/IntSupplier;II)V",
                    remap = true
            ),
            require = 1
    )
    private void crysisscopeadspatch$usePreHandDepthForEntityExtraction(
            PostPass pass,
            String name,
            IntSupplier originalTexture,
            int width,
            int height
    ) {
        // Every other auxiliary asset passes through with its original supplier unchanged.
        IntSupplier selected = originalTexture;
        if ("SceneDepthSampler".equals(name)) {
            // Decided lazily on each texture lookup rather than once at pass creation, so the
            // pre-hand texture is picked up whenever it becomes available later.
            selected = () -> OculusPreHandDepth.textureOr(originalTexture.getAsInt());
        }
        // Performs the redirected addAuxAsset call itself, so the pass still receives exactly one
        // asset for each name.
        pass.m_110069_(name, selected, width, height);
    }
}
