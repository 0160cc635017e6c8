/*
 * Adds a thermal marker pass over a slime, drawing its own slime model with the slime texture.
 * Each call poses the model from the slime before drawing and builds an insulated outer profile
 * from the slime's resolved mob profile.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.SlimeModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Slime;

public final class ThermalSlimeOuterMarkerLayer
		extends RenderLayer<Slime, SlimeModel<Slime>> {
	private static final ResourceLocation SLIME_TEXTURE = new ResourceLocation(
			"textures/entity/slime/slime.png");

	private final SlimeModel<Slime> model;

	public ThermalSlimeOuterMarkerLayer(
			RenderLayerParent<Slime, SlimeModel<Slime>> parent,
			EntityModelSet modelSet) {
		super(parent);
		// Builds a separate model instance from the model set, so posing it leaves the parent
		// model untouched.
		model = new SlimeModel<>(modelSet.m_171103_(ModelLayers.f_171242_));
	}

	@Override
	public void m_6494_(
			PoseStack poseStack,
			MultiBufferSource bufferSource,
			int packedLight,
			Slime slime,
			float limbSwing,
			float limbSwingAmount,
			float partialTick,
			float ageInTicks,
			float netHeadYaw,
			float headPitch) {
		LocalPlayer viewer = Minecraft.m_91087_().f_91074_;
		// Unlike the sheep layer, only the marker check and one slime flag can skip the draw.
		if (!ThermalMarkerEntityRenderer.shouldRenderMarker(viewer, slime)
				|| slime.m_20145_()) {
			return;
		}

		// The parent model's m_102624_ runs before the two pose calls, so this model follows the
		// parent's state.
		m_117386_().m_102624_(model);
		model.m_6839_(slime, limbSwing, limbSwingAmount, partialTick);
		model.m_6973_(slime, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
		// Profile values here are 0.10 and 0.28, lower than the sheep wool layer's 0.18 and 0.44.
		ThermalLayerProfile profile = ThermalLayerProfile.insulatedOuter(
				ThermalMobProfileResolver.resolve(slime),
				0.10F,
				0.28F);
		ThermalMarkerModelRenderer.renderTexturedMarker(
				model,
				slime,
				poseStack,
				bufferSource,
				SLIME_TEXTURE,
				profile,
				ThermalScreenProjection.encodedProjectedHeight(slime));
	}
}
