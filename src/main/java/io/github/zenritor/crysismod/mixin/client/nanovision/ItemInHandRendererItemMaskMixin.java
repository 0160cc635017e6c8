/*
 * Wraps ItemInHandRenderer.renderHandsWithItems with nanovision profiling and a thermal capture
 * hand pass. At the head it starts a first-person profiler frame, a CPU timer and a GPU query. It
 * also captures pre-hand depth, begins the hand pass and swaps the BufferSource argument for a
 * wrapped one, so the hand and item draws in the body go through the capture. At the return it
 * ends the hand pass, then closes the GPU and CPU sections using the start values stored on the
 * renderer instance.
 */
package io.github.zenritor.crysismod.mixin.client.nanovision;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.zenritor.crysismod.client.nanovision.NanovisionState;
import io.github.zenritor.crysismod.client.nanovision.debug.NanovisionPerformanceProfiler;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonItemCapture;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonItemGlowCapture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ItemInHandRenderer.class, priority = 800)
public abstract class ItemInHandRendererItemMaskMixin {

    /**
     * CPU start value returned by beginCpu at the head and handed back to endCpu at the return of
     * the same call.
     */
    @Unique
    private long crysismod$firstPersonHandCpuStarted;

    /**
     * GPU query handle returned by beginGpu at the head, passed back to endGpu for the same
     * FIRST_PERSON_HAND_RENDER_GPU section.
     */
    @Unique
    private int crysismod$firstPersonHandGpuQuery;

    @Inject(method = "renderHandsWithItems", at = @At("HEAD"), require = 0)
    private void crysismod$beginFirstPersonProfile(float partialTick, PoseStack poseStack,
            MultiBufferSource.BufferSource bufferSource, LocalPlayer player, int packedLight, CallbackInfo callback) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Width and height fall back to 0 when m_91087_().m_91385_() returns null. Otherwise they
        // are read from its f_83915_ and f_83916_ fields.
        int width = minecraft.m_91385_() == null ? 0 : minecraft.m_91385_().f_83915_;
        int height = minecraft.m_91385_() == null ? 0 : minecraft.m_91385_().f_83916_;
        NanovisionPerformanceProfiler.beginFirstPersonFrame(
                width,
                height,
                player != null && NanovisionState.isActive(player)
        );
        crysismod$firstPersonHandCpuStarted =
                NanovisionPerformanceProfiler.beginCpu();
        crysismod$firstPersonHandGpuQuery =
                NanovisionPerformanceProfiler.beginGpu(
                        NanovisionPerformanceProfiler.Section.FIRST_PERSON_HAND_RENDER_GPU);
    }

    /**
     * argsOnly with ordinal 0 selects the first BufferSource parameter. The returned source
     * replaces it for the rest of the method body.
     */
    @ModifyVariable(
            method = "renderHandsWithItems",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0,
            require = 0
    )
    private MultiBufferSource.BufferSource crysismod$beginAndWrapItemMask(MultiBufferSource.BufferSource original) {
        // Depth is captured before beginHandPass and before the body draws any hand geometry.
        ThermalFirstPersonItemGlowCapture.capturePreHandDepth();
        ThermalFirstPersonItemCapture.beginHandPass(Minecraft.m_91087_());
        return ThermalFirstPersonItemCapture.wrapSource(original);
    }

    @Inject(method = "renderHandsWithItems", at = @At("RETURN"), require = 0)
    private void crysismod$finishItemMaskScope(float partialTick, PoseStack poseStack,
            MultiBufferSource.BufferSource bufferSource, LocalPlayer player, int packedLight, CallbackInfo callback) {
        // endHandPass runs before the profiler sections are closed, so its work falls inside both
        // the GPU and CPU timings.
        ThermalFirstPersonItemCapture.endHandPass();
        NanovisionPerformanceProfiler.endGpu(
                NanovisionPerformanceProfiler.Section.FIRST_PERSON_HAND_RENDER_GPU,
                crysismod$firstPersonHandGpuQuery
        );
        NanovisionPerformanceProfiler.endCpu(
                NanovisionPerformanceProfiler.Section.FIRST_PERSON_HAND_RENDER,
                crysismod$firstPersonHandCpuStarted
        );
    }
}
