/*
 * Third-person player render layer that draws the NanoGeo armor-mode overlay on a player wearing a
 * full NanoGeo set. After the config, set and overlay-state checks, it picks a path from the
 * resolved backend: a tinted fallback texture, a custom shader, or the dynamic-texture compat
 * path. The compat path draws either one composite texture, or a base pass followed by scaled glow
 * and core pulse passes. Every pass goes through renderOverlayFullModel, which drives one static
 * NanoGeoArmorRenderer in full-model mode with the player's chest piece.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.zenritor.crysismod.nanosuit.client.render.NanosuitArmorModeOverlayState;
import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorUtil;
import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorVariant;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class NanoGeoArmorModeOverlayLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Lower bound on how far the pulse shells grow beyond the model, so the pulse passes sit
     * slightly outside the base pass even when the configured shell is off or smaller.
     */
    private static final float COMPAT_PULSE_MIN_SHELL_SCALE = 0.006F;
    /**
     * Shared by all layer instances and all players; built lazily in getOverlayRenderer and never
     * reset in this class.
     */
    private static NanoGeoArmorRenderer overlayRenderer;

    public NanoGeoArmorModeOverlayLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            AbstractClientPlayer player,
            float limbSwing,
            float limbSwingAmount,
            float partialTicks,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        // The config switch, the full-set check and the NANOGEO variant check all have to pass
        // before any overlay state is resolved.
        if (!NanoGeoClientConfig.armorModeOverlayRenderInThirdPerson()) {
            return;
        }
        if (!NanosuitArmorUtil.hasFullSet(player)) {
            return;
        }
        if (NanosuitArmorUtil.getEquippedVariant(player) != NanosuitArmorVariant.NANOGEO) {
            return;
        }

        NanosuitArmorModeOverlayState.OverlayRenderState overlayState =
                NanosuitArmorModeOverlayState.resolveForThirdPerson(player);
        // A disabled state draws nothing here; shouldReplaceBaseArmor also requires enabled(), so
        // the normal armor is not suppressed in that case either.
        if (!overlayState.enabled()) {
            return;
        }

        // This is null until the client's m_167973_() is available, and the layer skips the frame
        // until then.
        NanoGeoArmorRenderer renderer = getOverlayRenderer();
        if (renderer == null) {
            return;
        }

        // The parent's m_117386_() model is passed to prepForRender as the base model in every
        // pass below.
        HumanoidModel<?> playerModel = this.m_117386_();
        NanoGeoClientConfig.ArmorModeOverlayBackend backend = NanoGeoShaderpackCompatibility.resolveArmorModeOverlayBackend();
        switch (backend) {
            case DISABLED -> {
                return;
            }
            case TEXTURE_FALLBACK -> {
                // Fallback path: a single pass with the overlay texture, tinted by the state
                // colour and faded by the transition progress.
                VertexConsumer overlayConsumer = bufferSource.m_6299_(
                        NanoGeoArmorModeRenderTypes.armorModeOverlayCompatibility(overlayState.texture())
                );
                // A negative overlayPackedLight means no override, so the layer's own packedLight
                // is used; the same rule recurs in the other branches.
                renderOverlayFullModel(
                        renderer,
                        player,
                        playerModel,
                        poseStack,
                        overlayConsumer,
                        overlayState.overlayPackedLight() >= 0 ? overlayState.overlayPackedLight() : packedLight,
                        overlayState.red(),
                        overlayState.green(),
                        overlayState.blue(),
                        effectiveTextureFallbackAlpha(overlayState)
                );
            }
            case DYNAMIC_TEXTURE_COMPAT -> {
                // COMPOSITE_FAST draws everything from one prepared composite texture in a single
                // culled pass and returns, skipping the separate base and pulse passes.
                if (isCompositeThirdPersonCompatPreset()) {
                    ResourceLocation compositeTexture =
                            NanoGeoArmorModeDynamicTextureCompatRenderer.prepareAndGetCompositeTexture(player.m_20148_(), overlayState);
                    // A null texture from the compat renderer skips the layer for this frame.
                    if (compositeTexture == null) {
                        return;
                    }
                    VertexConsumer compositeConsumer = bufferSource.m_6299_(
                            NanoGeoArmorModeRenderTypes.armorModeOverlayCompatibilityCulled(compositeTexture)
                    );
                    int compositePackedLight = overlayState.overlayPackedLight() >= 0
                            ? overlayState.overlayPackedLight()
                            : packedLight;
                    renderOverlayFullModel(
                            renderer,
                            player,
                            playerModel,
                            poseStack,
                            compositeConsumer,
                            compositePackedLight,
                            overlayState.red(),
                            overlayState.green(),
                            overlayState.blue(),
                            effectiveDynamicCompatAlpha(overlayState)
                    );
                    return;
                }
                // This is the same predicate the armor extension uses to suppress its renderer.
                // When it is true, the composite texture below takes the armor's place; when it is
                // false, the flow texture is drawn with the overlay compatibility types.
                boolean replaceBaseArmor = NanoGeoArmorModeBaseCompositeCompat.shouldReplaceBaseArmor(overlayState);
                ResourceLocation baseTexture = replaceBaseArmor
                        ? NanoGeoArmorModeDynamicTextureCompatRenderer.prepareAndGetBaseCompositeTexture(player.m_20148_(), overlayState)
                        : NanoGeoArmorModeDynamicTextureCompatRenderer.prepareAndGetBaseFlowTexture(player.m_20148_(), overlayState);
                NanoGeoArmorModeDynamicTextureCompatRenderer.PulseTextureSet pulseTextures =
                        NanoGeoArmorModeDynamicTextureCompatRenderer.prepareAndGetPulseTextures(player.m_20148_(), overlayState);
                // The layer bails out only when all three textures are missing; any one that is
                // present is still drawn on its own.
                if (baseTexture == null && pulseTextures.coreTexture() == null && pulseTextures.glowTexture() == null) {
                    return;
                }
                if (baseTexture != null) {
                    // The replacing composite ignores the state colour, alpha and light: it is
                    // drawn white, fully opaque, at the fixed 0x00F000F0 light.
                    if (replaceBaseArmor) {
                        VertexConsumer baseConsumer = bufferSource.m_6299_(
                                NanoGeoArmorModeRenderTypes.armorModeBaseComposite(baseTexture)
                        );
                        renderOverlayFullModel(
                                renderer,
                                player,
                                playerModel,
                                poseStack,
                                baseConsumer,
                                0x00F000F0,
                                1.0F,
                                1.0F,
                                1.0F,
                                1.0F
                        );
                    } else {
                        // Render type by preset: UNSHADED_ARMOR_LAYER takes the unshaded type;
                        // QUALITY_OPTIMIZED, THIRD_PERSON_FAST and COMPOSITE_FAST take the culled
                        // one; any other preset takes the plain compatibility type.
                        boolean culledBaseCompat = isCulledBaseThirdPersonCompatPreset();
                        VertexConsumer baseConsumer = bufferSource.m_6299_(
                                isUnshadedArmorLayerCompatPreset()
                                        ? NanoGeoArmorModeRenderTypes.armorModeOverlayCompatibilityUnshaded(baseTexture)
                                        : culledBaseCompat
                                        ? NanoGeoArmorModeRenderTypes.armorModeOverlayCompatibilityCulled(baseTexture)
                                        : NanoGeoArmorModeRenderTypes.armorModeOverlayCompatibility(baseTexture)
                        );
                        // The unshaded preset also swaps the light for the fixed 0x00F000F0 value;
                        // otherwise the override-or-layer-light rule applies.
                        int basePackedLight = isUnshadedArmorLayerCompatPreset()
                                ? 0x00F000F0
                                : overlayState.overlayPackedLight() >= 0
                                ? overlayState.overlayPackedLight()
                                : packedLight;
                        renderOverlayFullModel(
                                renderer,
                                player,
                                playerModel,
                                poseStack,
                                baseConsumer,
                                basePackedLight,
                                overlayState.red(),
                                overlayState.green(),
                                overlayState.blue(),
                                effectiveDynamicCompatAlpha(overlayState)
                        );
                    }
                }

                // Worked example: with the shell disabled, max(0.006, 0) gives a scale of 1.006;
                // an enabled shell of 0.02 gives 1.02. Both pulse passes share this scale.
                float configuredShell = NanoGeoClientConfig.armorModeDynamicTextureCompatShellEnabled()
                        ? NanoGeoClientConfig.armorModeDynamicTextureCompatShellScale()
                        : 0.0F;
                float shellScale = 1.0F + Math.max(COMPAT_PULSE_MIN_SHELL_SCALE, configuredShell);
                // In resolveThirdPersonPulseRenderType, LEGACY_SMOOTH selects the smooth pulse
                // render types and THIRD_PERSON_FAST selects their culled forms.
                boolean smoothPulsePreset = NanoGeoClientConfig.armorModeCompatPulsePreset()
                        == NanoGeoClientConfig.ArmorModeCompatPulsePreset.LEGACY_SMOOTH;
                boolean culledPulseCompat = isCulledPulseThirdPersonCompatPreset();

                // Glow is drawn before core; both use fixed light and full alpha, and glow is
                // tinted by the configured glow colour.
                if (pulseTextures.glowTexture() != null) {
                    VertexConsumer pulseConsumer = bufferSource.m_6299_(
                            resolveThirdPersonPulseRenderType(pulseTextures.glowTexture(), smoothPulsePreset, culledPulseCompat)
                    );
                    int pulsePackedLight = 0x00F000F0;
                    int glowRgb = NanoGeoClientConfig.armorModePulseGlowColorRgb();
                    // The scale sits between the two pose-stack calls that bracket this pass, so
                    // the enlarged shell does not carry into the core pass or into later layers.
                    poseStack.m_85836_();
                    poseStack.m_85841_(shellScale, shellScale, shellScale);
                    renderOverlayFullModel(
                            renderer,
                            player,
                            playerModel,
                            poseStack,
                            pulseConsumer,
                            pulsePackedLight,
                            colorChannel(glowRgb, 16),
                            colorChannel(glowRgb, 8),
                            colorChannel(glowRgb, 0),
                            1.0F
                    );
                    poseStack.m_85849_();
                }

                if (pulseTextures.coreTexture() != null) {
                    VertexConsumer pulseConsumer = bufferSource.m_6299_(
                            resolveThirdPersonPulseRenderType(pulseTextures.coreTexture(), smoothPulsePreset, culledPulseCompat)
                    );
                    int pulsePackedLight = 0x00F000F0;
                    // With no glow pass, the core is drawn white, since 0x00FFFFFF gives 1.0 in
                    // each channel; with a glow pass, it takes the configured core colour.
                    int coreRgb = pulseTextures.glowTexture() == null
                            ? 0x00FFFFFF
                            : NanoGeoClientConfig.armorModePulseCoreColorRgb();
                    poseStack.m_85836_();
                    poseStack.m_85841_(shellScale, shellScale, shellScale);
                    renderOverlayFullModel(
                            renderer,
                            player,
                            playerModel,
                            poseStack,
                            pulseConsumer,
                            pulsePackedLight,
                            colorChannel(coreRgb, 16),
                            colorChannel(coreRgb, 8),
                            colorChannel(coreRgb, 0),
                            1.0F
                    );
                    poseStack.m_85849_();
                }
            }
            case CUSTOM_SHADER -> {
                // NanoGeoArmorModeXShimmerShader.prepare runs with the state, and false as its
                // second argument, before this pass's buffer is requested; alpha is fixed at 1.0
                // on this path.
                NanoGeoArmorModeXShimmerShader.prepare(overlayState, false);
                VertexConsumer overlayConsumer = bufferSource.m_6299_(
                        NanoGeoArmorModeRenderTypes.armorModeOverlayCustomShader(overlayState.texture())
                );
                renderOverlayFullModel(
                        renderer,
                        player,
                        playerModel,
                        poseStack,
                        overlayConsumer,
                        overlayState.overlayPackedLight() >= 0 ? overlayState.overlayPackedLight() : packedLight,
                        overlayState.red(),
                        overlayState.green(),
                        overlayState.blue(),
                        1.0F
                );
            }
            // Any backend without its own case draws nothing.
            default -> {
            }
        }
    }

    /**
     * Draws one full-model pass of the NanoGeo armor renderer with the given buffer, light, colour
     * and alpha. It re-reads the chest slot and returns without drawing unless that stack is a
     * NanoGeo nanosuit chest piece. So every pass depends on the chest item, even though the layer
     * already checked the full set.
     */
    private void renderOverlayFullModel(
            NanoGeoArmorRenderer renderer,
            AbstractClientPlayer player,
            HumanoidModel<?> playerModel,
            PoseStack poseStack,
            VertexConsumer overlayConsumer,
            int renderPackedLight,
            float red,
            float green,
            float blue,
            float overlayAlpha
    ) {
        ItemStack chestStack = player.m_6844_(EquipmentSlot.CHEST);
        if (!NanosuitArmorUtil.isNanosuitArmorPiece(chestStack, EquipmentSlot.CHEST)) {
            return;
        }
        if (NanosuitArmorUtil.getVariant(chestStack) != NanosuitArmorVariant.NANOGEO) {
            return;
        }

        // Arm-only mode is ended and the full-model override begun before prepForRender. The
        // override is ended after the draw so that the shared static renderer is not left in
        // override mode for its next user.
        renderer.endFirstPersonArmOnly();
        renderer.beginFullModelRenderOverride();
        renderer.prepForRender(player, chestStack, EquipmentSlot.CHEST, playerModel);
        renderer.m_7695_(poseStack, overlayConsumer, renderPackedLight, 0, red, green, blue, overlayAlpha);
        renderer.endFullModelRenderOverride();
    }

    /**
     * Scales alpha by the transition progress, clamped at zero; e.g. alpha 0.8 with progress 0.5
     * gives 0.4, and any negative progress gives 0.
     */
    private static float effectiveTextureFallbackAlpha(NanosuitArmorModeOverlayState.OverlayRenderState overlayState) {
        return overlayState.alpha() * Math.max(overlayState.transitionProgress(), 0.0F);
    }

    /**
     * Unlike the fallback path, the dynamic compat passes use the state alpha with no transition
     * factor.
     */
    private static float effectiveDynamicCompatAlpha(NanosuitArmorModeOverlayState.OverlayRenderState overlayState) {
        return overlayState.alpha();
    }

    /**
     * Extracts one 8-bit channel as a value from 0 to 1; e.g. 0x33CC99 with shift 16 gives 0x33 =
     * 51, so 0.2.
     */
    private static float colorChannel(int rgb, int shift) {
        return ((rgb >> shift) & 0xFF) / 255.0F;
    }

    private static boolean isCulledBaseThirdPersonCompatPreset() {
        NanoGeoClientConfig.ArmorModeCompatPerformancePreset preset =
                NanoGeoClientConfig.armorModeCompatPerformancePreset();
        return preset == NanoGeoClientConfig.ArmorModeCompatPerformancePreset.QUALITY_OPTIMIZED
                || preset == NanoGeoClientConfig.ArmorModeCompatPerformancePreset.THIRD_PERSON_FAST
                || preset == NanoGeoClientConfig.ArmorModeCompatPerformancePreset.COMPOSITE_FAST;
    }

    /**
     * Only THIRD_PERSON_FAST culls the pulse passes, a narrower set than the one the base pass
     * uses.
     */
    private static boolean isCulledPulseThirdPersonCompatPreset() {
        return NanoGeoClientConfig.armorModeCompatPerformancePreset()
                == NanoGeoClientConfig.ArmorModeCompatPerformancePreset.THIRD_PERSON_FAST;
    }

    private static boolean isCompositeThirdPersonCompatPreset() {
        return NanoGeoClientConfig.armorModeCompatPerformancePreset()
                == NanoGeoClientConfig.ArmorModeCompatPerformancePreset.COMPOSITE_FAST;
    }

    private static boolean isUnshadedArmorLayerCompatPreset() {
        return NanoGeoClientConfig.armorModeCompatPerformancePreset()
                == NanoGeoClientConfig.ArmorModeCompatPerformancePreset.UNSHADED_ARMOR_LAYER;
    }

    private static RenderType resolveThirdPersonPulseRenderType(
            ResourceLocation texture,
            boolean smoothPulsePreset,
            boolean fastThirdPersonCompat
    ) {
        // The flag here is the culled-pulse result from isCulledPulseThirdPersonCompatPreset. All
        // four results are unshaded pulse types that differ only in smooth and culled.
        if (fastThirdPersonCompat) {
            return smoothPulsePreset
                    ? NanoGeoArmorModeRenderTypes.armorModeOverlayCompatibilityPulseUnshadedSmoothCulled(texture)
                    : NanoGeoArmorModeRenderTypes.armorModeOverlayCompatibilityPulseUnshadedCulled(texture);
        }
        return smoothPulsePreset
                ? NanoGeoArmorModeRenderTypes.armorModeOverlayCompatibilityPulseUnshadedSmooth(texture)
                : NanoGeoArmorModeRenderTypes.armorModeOverlayCompatibilityPulseUnshaded(texture);
    }

    /**
     * Lazily builds the shared renderer. While Minecraft.m_91087_() or its m_167973_() is null, it
     * returns null without caching, so a later frame tries again.
     */
    private static NanoGeoArmorRenderer getOverlayRenderer() {
        if (overlayRenderer != null) {
            return overlayRenderer;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.m_167973_() == null) {
            return null;
        }
        overlayRenderer = new NanoGeoArmorRenderer();
        return overlayRenderer;
    }
}
