/*
 * Adds a thermal marker pass over a sheep's wool, drawing a separate fur model with the sheep fur
 * texture. Each call poses that model from the sheep before drawing, and the marker is drawn with
 * an insulated outer profile built from the sheep's resolved mob profile.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.SheepFurModel;
import net.minecraft.client.model.SheepModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Sheep;

public final class ThermalSheepWoolMarkerLayer
		extends RenderLayer<Sheep, SheepModel<Sheep>> {
	private static final ResourceLocation SHEEP_FUR_TEXTURE = new ResourceLocation(
			"textures/entity/sheep/sheep_fur.png");

	private final SheepFurModel<Sheep> model;

	public ThermalSheepWoolMarkerLayer(
			RenderLayerParent<Sheep, SheepModel<Sheep>> parent,
			EntityModelSet modelSet) {
		super(parent);
		// Owns its own fur model, built from the model set, so posing it never alters the parent
		// model.
		model = new SheepFurModel<>(modelSet.m_171103_(ModelLayers.f_171178_));
	}

	@Override
	public void m_6494_(
			PoseStack poseStack,
			MultiBufferSource bufferSource,
			int packedLight,
			Sheep sheep,
			float limbSwing,
			float limbSwingAmount,
			float partialTick,
			float ageInTicks,
			float netHeadYaw,
			float headPitch) {
		LocalPlayer viewer = Minecraft.m_91087_().f_91074_;
		// Draws nothing when the marker check fails for the local player or either sheep flag is
		// true.
		if (!ThermalMarkerEntityRenderer.shouldRenderMarker(viewer, sheep)
				|| sheep.m_29875_()
				|| sheep.m_20145_()) {
			return;
		}

		// The parent model's m_102624_ is applied before the two pose calls, so the fur follows
		// the parent's current state.
		m_117386_().m_102624_(model);
		model.m_6839_(sheep, limbSwing, limbSwingAmount, partialTick);
		model.m_6973_(sheep, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
		// The insulated outer profile takes 0.18 and 0.44 on top of the resolved sheep profile.
		ThermalLayerProfile profile = ThermalLayerProfile.insulatedOuter(
				ThermalMobProfileResolver.resolve(sheep),
				0.18F,
				0.44F);
		ThermalMarkerModelRenderer.renderTexturedMarker(
				model,
				sheep,
				poseStack,
				bufferSource,
				SHEEP_FUR_TEXTURE,
				profile,
				ThermalScreenProjection.encodedProjectedHeight(sheep));
	}
}
