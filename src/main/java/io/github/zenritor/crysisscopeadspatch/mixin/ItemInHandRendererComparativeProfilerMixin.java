/*
 * Times each call to ItemInHandRenderer.renderHandsWithItems as the HANDS_TOTAL profiler section.
 * The HEAD hook opens the section, the RETURN hook ends it, and the token is held in an instance
 * field between the two. The ARM_OCCLUSION_DEPTH and ARM_SNAPSHOT sections are recorded by
 * separate hooks, and this one provides the total for the hand-rendering call.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.zenritor.crysisscopeadspatch.debug.NanovisionComparativeProfiler;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ItemInHandRenderer.class, priority = 800)
public abstract class ItemInHandRendererComparativeProfilerMixin {
    private NanovisionComparativeProfiler.Token crysisscopefix$handsProfile;

    @Inject(method = "renderHandsWithItems", at = @At("HEAD"), require = 1)
    private void crysisscopefix$beginHandsProfile(float partialTick, PoseStack poseStack,
        MultiBufferSource.BufferSource bufferSource, LocalPlayer player, int packedLight,
        CallbackInfo ci) {
        // Replaces any token left over from a call that threw before its RETURN hook ran.
        crysisscopefix$handsProfile = NanovisionComparativeProfiler.beginSection(
            NanovisionComparativeProfiler.Section.HANDS_TOTAL);
    }

    @Inject(method = "renderHandsWithItems", at = @At("RETURN"), require = 1)
    private void crysisscopefix$endHandsProfile(float partialTick, PoseStack poseStack,
        MultiBufferSource.BufferSource bufferSource, LocalPlayer player, int packedLight,
        CallbackInfo ci) {
        // Ends the token opened at HEAD for this call, then clears the field so the token cannot
        // be ended again by a later RETURN.
        NanovisionComparativeProfiler.endSection(crysisscopefix$handsProfile, true);
        crysisscopefix$handsProfile = null;
    }
}
