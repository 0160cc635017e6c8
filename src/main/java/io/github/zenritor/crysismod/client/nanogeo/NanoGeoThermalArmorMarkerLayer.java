package io.github.zenritor.crysismod.client.nanogeo;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;
import io.github.zenritor.crysismod.client.nanovision.preview.NanovisionSettingsPreviewContext;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalLayerProfile;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalMarkerEntityRenderer;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalMarkerRenderTypes;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalMobProfile;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalScreenProjection;
import io.github.zenritor.crysismod.nanosuit.item.ExperimentalNanoGeoArmorItem;
import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Renders a thermal marker for a player wearing the full Nanosuit when the
 * {@link ThermalMarkerEntityRenderer#shouldRenderMarker} gate opts in. Otherwise does nothing.
 *
 * <p>The marker uses the RenderType from {@link ThermalMarkerRenderTypes}, not the armor/model
 * RenderType.
 */
public final class NanoGeoThermalArmorMarkerLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Fixed warm profile used for the armor marker.
     */
    private static final ThermalLayerProfile ARMOR_PROFILE =
            ThermalLayerProfile.of(ThermalMobProfile.CLOTHED_WARM);

    /** Lazily created NanoGeo renderer used only for the marker. */
    private NanoGeoArmorRenderer markerRenderer;

    public NanoGeoThermalArmorMarkerLayer(
            final RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent
    ) {
        super(parent);
    }

    @Override
    public void m_6494_(
            final PoseStack poseStack,
            final MultiBufferSource bufferSource,
            final int packedLight,
            final AbstractClientPlayer player,
            final float limbSwing,
            final float limbSwingAmount,
            final float partialTick,
            final float ageInTicks,
            final float netHeadYaw,
            final float headPitch
    ) {
        // In the settings preview the marker follows only the opt-in toggles (master + renderPlayers);
        // outside the preview the runtime marker gate decides.
        final boolean preview = NanovisionSettingsPreviewContext.isRendering();
        // The full Nanosuit set is always required. In the preview, both the master toggle and the
        // player toggle must be on; otherwise the runtime gate decides, given the local player and
        // the rendered player.
        if (!NanosuitArmorUtil.hasFullSet(player)
                || (preview
                ? !(NanovisionConfig.thermalMarkerEnabled() && NanovisionConfig.thermalMarkerRenderPlayers())
                : !ThermalMarkerEntityRenderer.shouldRenderMarker(Minecraft.m_91087_().f_91074_, player))) {
            return;
        }

        final ItemStack chestStack = player.m_6844_(EquipmentSlot.CHEST);
        final ResourceLocation texture = resolveTexture(chestStack, player);
        // A separate renderer instance, so the marker's override and suppress state does not touch
        // the armor layer's own renderer.
        final NanoGeoArmorRenderer renderer = this.getMarkerRenderer();
        // Full-model marker: render every armor part, not just the chest.
        renderer.prepForRender(player, chestStack, EquipmentSlot.CHEST, this.m_117386_());
        // Rendering is forced on here, since the marker must draw even if the renderer was
        // suppressed before.
        renderer.setSuppressRender(false);
        // Must be paired with endFullModelRenderOverride in the finally block, or later renders
        // would keep drawing the full model.
        renderer.beginFullModelRenderOverride();
        try {
            final VertexConsumer consumer = bufferSource.m_6299_(ThermalMarkerRenderTypes.marker(texture));
            // 15728880 is the packed full-bright light value, so the marker ignores world
            // lighting. The trailing arguments carry the projected height and the fixed warm heat
            // profile.
            renderer.m_7695_(
                    poseStack,
                    consumer,
                    15728880,
                    OverlayTexture.f_118083_,
                    preview ? NanovisionSettingsPreviewContext.encodedProjectedHeight()
                            : ThermalScreenProjection.encodedProjectedHeight(player),
                    ARMOR_PROFILE.baseHeat(),
                    ARMOR_PROFILE.coldInsulation(),
                    ARMOR_PROFILE.emissionClass().encoded()
            );
        } finally {
            // Always end the full-model override, even if rendering throws.
            renderer.endFullModelRenderOverride();
            // Leaves the renderer unsuppressed after each marker pass.
            renderer.setSuppressRender(false);
        }
    }

    /**
     * Created on first use and reused across frames, so no renderer is built unless a marker is
     * drawn.
     */
    private NanoGeoArmorRenderer getMarkerRenderer() {
        if (this.markerRenderer == null) {
            this.markerRenderer = new NanoGeoArmorRenderer();
        }
        return this.markerRenderer;
    }

    /** Resolve the chest armor texture for this player, falling back to the base armor texture. */
    private static ResourceLocation resolveTexture(final ItemStack chestStack, final AbstractClientPlayer player) {
        // Only ExperimentalNanoGeoArmorItem supplies a texture path; any other chest item uses the
        // base texture.
        if (chestStack.m_41720_() instanceof ExperimentalNanoGeoArmorItem armorItem) {
            try {
                // The last argument, the type, is passed as null; a null result or a throw falls
                // back to BASE_ARMOR.
                final String path = armorItem.getArmorTexture(chestStack, player, EquipmentSlot.CHEST, null);
                final ResourceLocation resolved = path == null ? null : ResourceLocation.m_135820_(path);
                if (resolved != null) {
                    return resolved;
                }
            } catch (final RuntimeException ignored) {
                // Fall through to the canonical base texture.
            }
        }
        return NanoGeoArmorTextures.BASE_ARMOR;
    }
}
