/*
 * Carries the pose stack, buffer source, and packed light and overlay values together through a
 * render call.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

public record NanoGeoRenderContext(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
}
