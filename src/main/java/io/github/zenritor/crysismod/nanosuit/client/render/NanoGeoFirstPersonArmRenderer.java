/*
 * Draws the first-person arm of a player wearing a NanoGeo-variant nanosuit chestplate with the
 * NanoGeo armor model, in answer to a RenderArmEvent. renderArmFromArmorModel checks the player
 * and chest item, then sets the chosen arm ModelPart to a fixed pose. It then drives a lazily
 * created NanoGeoArmorRenderer through a base pass, an optional thermal pass and an optional
 * armor-mode overlay pass. A false return means nothing was drawn here, either because a check
 * failed or because rendering threw. Every exit after the arm snapshot runs one finally block,
 * which restores the arm part, ends the renderer's transient state, and calls m_85849_ to match
 * the m_85836_ made before the try.
 */
package io.github.zenritor.crysismod.nanosuit.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import io.github.zenritor.crysismod.client.nanogeo.NanoGeoArmorModeDynamicTextureCompatRenderer;
import io.github.zenritor.crysismod.client.nanogeo.NanoGeoArmorModeRenderTypes;
import io.github.zenritor.crysismod.client.nanogeo.NanoGeoArmorModeXShimmerShader;
import io.github.zenritor.crysismod.client.nanogeo.NanoGeoArmorRenderer;
import io.github.zenritor.crysismod.client.nanogeo.NanoGeoArmorTextures;
import io.github.zenritor.crysismod.client.nanogeo.NanoGeoClientConfig;
import io.github.zenritor.crysismod.client.nanogeo.NanoGeoShaderpackCompatibility;
import io.github.zenritor.crysismod.client.nanogeo.NanoGeoTextureCache;
import io.github.zenritor.crysismod.client.nanovision.NanovisionState;
import io.github.zenritor.crysismod.client.nanovision.debug.NanovisionPerformanceProfiler;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonArmComposite;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonArmDeferredBuffer;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonArmRenderTarget;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonArmRenderTypes;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonArmShaderpackShaders;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonArmShaders;
import io.github.zenritor.crysismod.nanosuit.item.ExperimentalNanoGeoArmorItem;
import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorUtil;
import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorVariant;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderArmEvent;

import org.slf4j.Logger;

public final class NanoGeoFirstPersonArmRenderer {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Floor for the extra shell scale of the pulse passes. The scale used is 1.0 plus the larger
     * of this value and the configured shell value, so pulse layers are always scaled above 1.0.
     * Example: with the shell disabled, the scale is 1.0 + max(0.006, 0.0) = 1.006.
     */
    private static final float COMPAT_PULSE_MIN_SHELL_SCALE = 0.006F;
    /**
     * Created on first use by getArmorRenderer and then reused for every arm;
     * resetTransientRenderState reads this field directly, so it does nothing before the first
     * creation.
     */
    private static NanoGeoArmorRenderer armorRenderer;
    /**
     * Supplies the plain armor render type for a texture; used for the normal base pass and for
     * every fallback redraw of the base arm.
     */
    private static final NanoGeoTextureCache TEXTURE_CACHE = new NanoGeoTextureCache();
    /**
     * Returned by resolveArmorTexture whenever the chest item gives no usable texture path.
     */
    private static final ResourceLocation FALLBACK_TEXTURE = NanoGeoArmorTextures.BASE_ARMOR;

    /**
     * Set after the first debug log of model data, so that line is written only once while the
     * class is loaded.
     */
    private static boolean loggedModelData = false;
    /**
     * Limits the warning in the catch block to the first exception; later failures return false
     * without logging.
     */
    private static boolean warnedFallback = false;

    private NanoGeoFirstPersonArmRenderer() {
    }

    /**
     * Returns true only when the NanoGeo arm was drawn. It returns false in these cases: the
     * player is null, the player has the f_19609_ effect, the chest item is not a nanosuit
     * chestplate or is another variant, there is no PlayerModel, the event has no buffer source,
     * no armor renderer can be created, or any Throwable escapes the drawing. The checks before
     * the snapshot return without touching the model or the pose stack.
     */
    public static boolean renderArmFromArmorModel(RenderArmEvent event) {
        AbstractClientPlayer player = event.getPlayer();
        if (player == null) {
            return false;
        }

        if (player.m_21023_(MobEffects.f_19609_)) {
            return false;
        }

        ItemStack chestStack = player.m_6844_(EquipmentSlot.CHEST);
        if (!NanosuitArmorUtil.isNanosuitChestplate(chestStack)) {
            return false;
        }
        if (NanosuitArmorUtil.getVariant(chestStack) != NanosuitArmorVariant.NANOGEO) {
            return false;
        }

        PlayerModel<AbstractClientPlayer> playerModel = getPlayerModel(player);
        if (playerModel == null) {
            return false;
        }

        MultiBufferSource bufferSource = event.getMultiBufferSource();
        if (bufferSource == null) {
            return false;
        }

        // RIGHT selects f_102811_ and any other arm value selects f_102812_; the same event arm is
        // also passed to the renderer, the side transform and the deferred thermal buffer.
        ModelPart selectedArmPart =
                event.getArm() == HumanoidArm.RIGHT ? playerModel.f_102811_ : playerModel.f_102812_;
        // Taken before the try so the finally block can always restore it. The arm part belongs to
        // the model held by the player's renderer. Without the restore, the fixed pose set below
        // would stay on that model for later rendering.
        ModelPartStateSnapshot selectedArmSnapshot = ModelPartStateSnapshot.capture(selectedArmPart);

        PoseStack poseStack = event.getPoseStack();
        // The start time is closed by endCpu in the finally block, so the FIRST_PERSON_ARM_TOTAL
        // section also counts early returns and failures.
        long profileCpuStarted = NanovisionPerformanceProfiler.beginCpu();
        // Matched by the m_85849_ call in the finally block, which runs on every path out of the
        // try, including the return when no renderer exists.
        poseStack.m_85836_();

        try {
            NanoGeoArmorRenderer renderer = getArmorRenderer();
            if (renderer == null) {
                return false;
            }

            // Runs before the renderer calls so that beginFirstPersonArmOnly and prepForRender are
            // given the already adjusted arm part.
            stabilizeArmPartForFirstPerson(selectedArmPart, event.getArm(), player);
            renderer.beginFirstPersonArmOnly(playerModel, selectedArmPart, event.getArm());
            renderer.prepForRender(player, chestStack, EquipmentSlot.CHEST, playerModel);
            renderer.setSuppressRender(false);

            ResourceLocation texture = resolveArmorTexture(chestStack, player, event.getArm());
            // Null for any MultiBufferSource that is not a BufferSource. The non-deferred thermal
            // path flushes through this reference, so that path is turned off when it is null.
            MultiBufferSource.BufferSource immediateBuffer =
                    bufferSource instanceof MultiBufferSource.BufferSource source ? source : null;
            // With a shader pack active, the thermal arm is written to a deferred per-arm buffer
            // and composited later, instead of going through the immediate render target.
            boolean deferThermalComposite =
                    NanoGeoShaderpackCompatibility.isShaderPackActive();
            // Thermal mode needs Nanovision active and the thermal shaders. With a shader pack, it
            // also needs the shaderpack thermal shaders. Without one, it needs an immediate buffer
            // and a successful ThermalFirstPersonArmRenderTarget.prepare(). Because of
            // short-circuit order, prepare() is called only in that last case, after every earlier
            // condition holds.
            boolean thermalFirstPersonArm = NanovisionState.isActive()
                    && ThermalFirstPersonArmShaders.isAvailable()
                    && (!deferThermalComposite || ThermalFirstPersonArmShaderpackShaders.isAvailable())
                    && (deferThermalComposite
                            || (immediateBuffer != null && ThermalFirstPersonArmRenderTarget.prepare()));
            RenderType thermalMarkerType = null;
            VertexConsumer vertexConsumer;
            // In thermal mode the first pass uses the warm marker type and goes either into the
            // deferred buffer for this arm or straight into the event's buffer source; otherwise
            // it is the plain armor pass.
            if (thermalFirstPersonArm) {
                thermalMarkerType = ThermalFirstPersonArmRenderTypes.warm(texture);
                vertexConsumer = deferThermalComposite
                        ? ThermalFirstPersonArmDeferredBuffer.getBuffer(event.getArm(), thermalMarkerType)
                        : bufferSource.m_6299_(thermalMarkerType);
            } else {
                vertexConsumer = bufferSource.m_6299_(TEXTURE_CACHE.getOrCreateArmorRenderType(texture));
            }

            // Both transforms are applied once before the first draw, and every later pass reuses
            // this pose. The pulse passes add their own scale between an extra m_85836_ and
            // m_85849_ pair.
            applyCommonTransform(poseStack);
            applySideTransform(poseStack, event.getArm());
            // The base pass uses white color and full alpha with the event's packed light, so the
            // armor texture is drawn with no tint.
            renderer.m_7695_(
                    poseStack,
                    vertexConsumer,
                    event.getPackedLight(),
                    OverlayTexture.f_118083_,
                    1.0F,
                    1.0F,
                    1.0F,
                    1.0F
            );
            if (thermalFirstPersonArm) {
                // Captured right after the warm pass and before any other draw; the same value
                // goes to the composite in both the deferred and the immediate route.
                float armProjectionScale = ThermalFirstPersonArmShaders.captureCurrentArmProjectionScale();
                // Deferred route: the warm draw is handed to the deferred buffer for this arm, a
                // normal textured arm is also drawn into the event buffer, and the composite is
                // marked pending with the captured projection scale.
                if (deferThermalComposite) {
                    ThermalFirstPersonArmDeferredBuffer.deferCurrentDraw(event.getArm());
                    VertexConsumer fallbackConsumer =
                            bufferSource.m_6299_(TEXTURE_CACHE.getOrCreateArmorRenderType(texture));
                    renderer.m_7695_(
                            poseStack,
                            fallbackConsumer,
                            event.getPackedLight(),
                            OverlayTexture.f_118083_,
                            1.0F,
                            1.0F,
                            1.0F,
                            1.0F
                    );
                    ThermalFirstPersonArmComposite.markShaderpackCompositePending(armProjectionScale);
                } else {
                    // Flush the warm marker pass, then draw a depth-only pass before compositing.
                    immediateBuffer.m_109912_(thermalMarkerType);

                    // The depth-only pass uses the same texture, pose and light as the warm pass
                    // and is flushed at once, so both passes are finished before
                    // ThermalFirstPersonArmComposite.render runs.
                    RenderType depthType = ThermalFirstPersonArmRenderTypes.depthOnly(texture);
                    VertexConsumer depthConsumer = bufferSource.m_6299_(depthType);
                    renderer.m_7695_(
                            poseStack,
                            depthConsumer,
                            event.getPackedLight(),
                            OverlayTexture.f_118083_,
                            1.0F,
                            1.0F,
                            1.0F,
                            1.0F
                    );
                    immediateBuffer.m_109912_(depthType);
                    // If the composite reports failure, the normal textured arm is drawn instead
                    // and thermal mode is cleared. That sends the overlay below through the normal
                    // backend branches rather than the pulse-only path.
                    if (!ThermalFirstPersonArmComposite.render(event.getArm(), armProjectionScale)) {
                        thermalFirstPersonArm = false;
                        VertexConsumer fallbackConsumer =
                                bufferSource.m_6299_(TEXTURE_CACHE.getOrCreateArmorRenderType(texture));
                        renderer.m_7695_(
                                poseStack,
                                fallbackConsumer,
                                event.getPackedLight(),
                                OverlayTexture.f_118083_,
                                1.0F,
                                1.0F,
                                1.0F,
                                1.0F
                        );
                    }
                }
            }
            // Three cases follow. Thermal mode with an enabled overlay gets only the pulse layers.
            // A non-thermal enabled overlay goes by the resolved backend. A disabled overlay adds
            // nothing.
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState =
                    NanosuitArmorModeOverlayState.resolveForFirstPerson(player);
            if (thermalFirstPersonArm && overlayState.enabled()) {
                renderThermalPulseOnly(renderer, player, poseStack, bufferSource, overlayState);
            } else if (overlayState.enabled()) {
                // DISABLED draws nothing, and any backend other than the four named ones gets the
                // same texture overlay as TEXTURE_FALLBACK.
                NanoGeoClientConfig.ArmorModeOverlayBackend backend =
                        NanoGeoShaderpackCompatibility.resolveArmorModeOverlayBackend();
                // The shimmer shader is prepared with the overlay state before its render type is
                // requested, and this pass always uses alpha 1.0.
                if (backend == NanoGeoClientConfig.ArmorModeOverlayBackend.CUSTOM_SHADER) {
                    NanoGeoArmorModeXShimmerShader.prepare(overlayState, true);
                    VertexConsumer overlayConsumer =
                            bufferSource.m_6299_(NanoGeoArmorModeRenderTypes.armorModeOverlayCustomShader(overlayState.texture()));
                    // A negative overlayPackedLight selects the event's light instead; for example
                    // -1 falls back to the event light, while 0 or more is used as given.
                    renderer.m_7695_(
                            poseStack,
                            overlayConsumer,
                            overlayState.overlayPackedLight() >= 0 ? overlayState.overlayPackedLight() : event.getPackedLight(),
                            OverlayTexture.f_118083_,
                            overlayState.red(),
                            overlayState.green(),
                            overlayState.blue(),
                            1.0F
                    );
                } else if (backend == NanoGeoClientConfig.ArmorModeOverlayBackend.TEXTURE_FALLBACK) {
                    VertexConsumer overlayConsumer =
                            bufferSource.m_6299_(NanoGeoArmorModeRenderTypes.armorModeOverlayCompatibility(overlayState.texture()));
                    // Alpha fades with the transition, and negative progress is clamped to 0.
                    // Example: alpha 0.8 with progress 0.5 gives 0.4, and progress -0.2 gives 0.0.
                    renderer.m_7695_(
                            poseStack,
                            overlayConsumer,
                            overlayState.overlayPackedLight() >= 0 ? overlayState.overlayPackedLight() : event.getPackedLight(),
                            OverlayTexture.f_118083_,
                            overlayState.red(),
                            overlayState.green(),
                            overlayState.blue(),
                            overlayState.alpha() * Math.max(overlayState.transitionProgress(), 0.0F)
                    );
                } else if (backend
                        == NanoGeoClientConfig.ArmorModeOverlayBackend.DYNAMIC_TEXTURE_COMPAT) {
                    // Both calls take player.m_20148_() and the overlay state. Either result may
                    // hold nulls, and each null texture skips only its own pass.
                    ResourceLocation baseTexture = NanoGeoArmorModeDynamicTextureCompatRenderer
                            .prepareAndGetBaseFlowTexture(player.m_20148_(), overlayState);
                    NanoGeoArmorModeDynamicTextureCompatRenderer.PulseTextureSet pulseTextures =
                            NanoGeoArmorModeDynamicTextureCompatRenderer.prepareAndGetPulseTextures(player.m_20148_(), overlayState);

                    if (baseTexture != null) {
                        VertexConsumer baseConsumer = bufferSource
                                .m_6299_(NanoGeoArmorModeRenderTypes.armorModeOverlayCompatibility(baseTexture));
                        int basePackedLight = overlayState.overlayPackedLight() >= 0
                                ? overlayState.overlayPackedLight()
                                : event.getPackedLight();
                        // Unlike the TEXTURE_FALLBACK pass, the base flow layer uses the overlay
                        // alpha without scaling it by transition progress.
                        renderer.m_7695_(
                                poseStack,
                                baseConsumer,
                                basePackedLight,
                                OverlayTexture.f_118083_,
                                overlayState.red(),
                                overlayState.green(),
                                overlayState.blue(),
                                overlayState.alpha()
                        );
                    }

                    float configuredShell = NanoGeoClientConfig.armorModeDynamicTextureCompatShellEnabled()
                            ? NanoGeoClientConfig.armorModeDynamicTextureCompatShellScale()
                            : 0.0F;
                    // Example: shell enabled at 0.02 gives a scale of 1.02; shell disabled, or set
                    // below 0.006, gives 1.006.
                    float shellScale = 1.0F
                            + Math.max(COMPAT_PULSE_MIN_SHELL_SCALE, configuredShell);
                    // LEGACY_SMOOTH picks the smooth unshaded pulse render type for both the glow
                    // and core layers; any other preset picks the plain unshaded one.
                    boolean smoothPulsePreset = NanoGeoClientConfig.armorModeCompatPulsePreset()
                            == NanoGeoClientConfig.ArmorModeCompatPulsePreset.LEGACY_SMOOTH;
                    if (pulseTextures.glowTexture() != null) {
                        VertexConsumer pulseConsumer = bufferSource.m_6299_(
                                smoothPulsePreset
                                        ? NanoGeoArmorModeRenderTypes
                                        .armorModeOverlayCompatibilityPulseUnshadedSmooth(pulseTextures.glowTexture())
                                        : NanoGeoArmorModeRenderTypes
                                        .armorModeOverlayCompatibilityPulseUnshaded(pulseTextures.glowTexture()));
                        // The pulse layers use this fixed packed light rather than the event light
                        // or the overlay light.
                        int pulsePackedLight = 15728880;
                        int glowRgb = NanoGeoClientConfig.armorModePulseGlowColorRgb();
                        // The shell scale lies between this call and the m_85849_ below, so it
                        // affects only this pass and not the core pass or any later draw.
                        poseStack.m_85836_();
                        poseStack.m_85841_(shellScale, shellScale, shellScale);
                        // Glow color comes from config as one packed RGB int, split into three
                        // 0..1 channels by colorChannel.
                        renderer.m_7695_(
                                poseStack,
                                pulseConsumer,
                                pulsePackedLight,
                                OverlayTexture.f_118083_,
                                colorChannel(glowRgb, 16),
                                colorChannel(glowRgb, 8),
                                colorChannel(glowRgb, 0),
                                1.0F
                        );
                        poseStack.m_85849_();
                    }
                    if (pulseTextures.coreTexture() != null) {
                        VertexConsumer pulseConsumer = bufferSource.m_6299_(
                                smoothPulsePreset
                                        ? NanoGeoArmorModeRenderTypes
                                        .armorModeOverlayCompatibilityPulseUnshadedSmooth(pulseTextures.coreTexture())
                                        : NanoGeoArmorModeRenderTypes
                                        .armorModeOverlayCompatibilityPulseUnshaded(pulseTextures.coreTexture()));
                        int pulsePackedLight = 15728880;
                        // Without a glow layer the core is drawn white, so each channel is 1.0;
                        // with a glow layer it takes the configured core color.
                        int coreRgb = pulseTextures.glowTexture() == null
                                ? 0xFFFFFF
                                : NanoGeoClientConfig.armorModePulseCoreColorRgb();
                        poseStack.m_85836_();
                        poseStack.m_85841_(shellScale, shellScale, shellScale);
                        renderer.m_7695_(
                                poseStack,
                                pulseConsumer,
                                pulsePackedLight,
                                OverlayTexture.f_118083_,
                                colorChannel(coreRgb, 16),
                                colorChannel(coreRgb, 8),
                                colorChannel(coreRgb, 0),
                                1.0F
                        );
                        poseStack.m_85849_();
                    }
                } else if (backend != NanoGeoClientConfig.ArmorModeOverlayBackend.DISABLED) {
                    VertexConsumer overlayConsumer =
                            bufferSource.m_6299_(NanoGeoArmorModeRenderTypes.armorModeOverlayCompatibility(overlayState.texture()));
                    renderer.m_7695_(
                            poseStack,
                            overlayConsumer,
                            overlayState.overlayPackedLight() >= 0 ? overlayState.overlayPackedLight() : event.getPackedLight(),
                            OverlayTexture.f_118083_,
                            overlayState.red(),
                            overlayState.green(),
                            overlayState.blue(),
                            overlayState.alpha() * Math.max(overlayState.transitionProgress(), 0.0F)
                    );
                }
            }

            // Logged only once and only with the debug flag on; the model name is a fixed string,
            // not read from the renderer.
            if (NanoGeoClientConfig.nanoGeoFpvArmsDebug() && !loggedModelData) {
                loggedModelData = true;
                LOGGER.info("[CrysisMod][NanoGeo][FPV Arms] renderer=NANOGEO_FPV arm={} model={} texture={}",
                        event.getArm(),
                        "crysismod:nanogeo/nanosuit_armor.json",
                        texture);
            }

            return true;
        } catch (Throwable t) {
            ThermalFirstPersonArmDeferredBuffer.discardDeferred();
            ThermalFirstPersonArmComposite.beginFrame();
            if (!warnedFallback) {
                warnedFallback = true;
                LOGGER.warn("[CrysisMod][NanoGeo][FPV Arms] Failed to render first-person NanoGeo arm, using vanilla fallback", t);
            }
            return false;
        } finally {
            // Runs on every exit, including the early return when no renderer exists; in that case
            // the arm was not changed yet, and resetTransientRenderState does nothing because the
            // field is still null.
            selectedArmSnapshot.restore(selectedArmPart);
            resetTransientRenderState();
            poseStack.m_85849_();
            NanovisionPerformanceProfiler.endCpu(
                    NanovisionPerformanceProfiler.Section.FIRST_PERSON_ARM_TOTAL,
                    profileCpuStarted
            );
        }
    }

    /**
     * Overlay for thermal mode: draws only the glow and core pulse layers and skips the base flow
     * layer and the shader and texture backends. It returns early when the backend is DISABLED or
     * when neither pulse texture exists. The scale, preset, light and color rules match the pulse
     * passes of the dynamic-texture branch.
     */
    private static void renderThermalPulseOnly(
            NanoGeoArmorRenderer renderer,
            AbstractClientPlayer player,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            NanosuitArmorModeOverlayState.OverlayRenderState overlayState) {
        if (NanoGeoShaderpackCompatibility.resolveArmorModeOverlayBackend()
                == NanoGeoClientConfig.ArmorModeOverlayBackend.DISABLED) {
            return;
        }
        NanoGeoArmorModeDynamicTextureCompatRenderer.PulseTextureSet pulseTextures =
                NanoGeoArmorModeDynamicTextureCompatRenderer
                        .prepareAndGetPulseTextures(player.m_20148_(), overlayState);
        // With no pulse texture there is nothing to draw, so the shell scale and pulse preset are
        // not read.
        if (pulseTextures.glowTexture() == null && pulseTextures.coreTexture() == null) {
            return;
        }
        float configuredShell = NanoGeoClientConfig.armorModeDynamicTextureCompatShellEnabled()
                ? NanoGeoClientConfig.armorModeDynamicTextureCompatShellScale()
                : 0.0F;
        float shellScale = 1.0F + Math.max(COMPAT_PULSE_MIN_SHELL_SCALE, configuredShell);
        boolean smoothPulsePreset = NanoGeoClientConfig.armorModeCompatPulsePreset()
                == NanoGeoClientConfig.ArmorModeCompatPulsePreset.LEGACY_SMOOTH;
        if (pulseTextures.glowTexture() != null) {
            VertexConsumer pulseConsumer = bufferSource.m_6299_(
                    smoothPulsePreset
                            ? NanoGeoArmorModeRenderTypes
                            .armorModeOverlayCompatibilityPulseUnshadedSmooth(pulseTextures.glowTexture())
                            : NanoGeoArmorModeRenderTypes
                            .armorModeOverlayCompatibilityPulseUnshaded(pulseTextures.glowTexture()));
            int glowRgb = NanoGeoClientConfig.armorModePulseGlowColorRgb();
            poseStack.m_85836_();
            poseStack.m_85841_(shellScale, shellScale, shellScale);
            // Uses the same fixed packed light 15728880 as the dynamic-texture branch, with the
            // configured glow color split into channels.
            renderer.m_7695_(
                    poseStack,
                    pulseConsumer,
                    15728880,
                    OverlayTexture.f_118083_,
                    colorChannel(glowRgb, 16),
                    colorChannel(glowRgb, 8),
                    colorChannel(glowRgb, 0),
                    1.0F
            );
            poseStack.m_85849_();
        }
        if (pulseTextures.coreTexture() != null) {
            VertexConsumer pulseConsumer = bufferSource.m_6299_(
                    smoothPulsePreset
                            ? NanoGeoArmorModeRenderTypes
                            .armorModeOverlayCompatibilityPulseUnshadedSmooth(pulseTextures.coreTexture())
                            : NanoGeoArmorModeRenderTypes
                            .armorModeOverlayCompatibilityPulseUnshaded(pulseTextures.coreTexture()));
            // Same white-core rule as the main method: with no glow layer the core color is
            // 0xFFFFFF.
            int coreRgb = pulseTextures.glowTexture() == null
                    ? 0xFFFFFF
                    : NanoGeoClientConfig.armorModePulseCoreColorRgb();
            poseStack.m_85836_();
            poseStack.m_85841_(shellScale, shellScale, shellScale);
            renderer.m_7695_(
                    poseStack,
                    pulseConsumer,
                    15728880,
                    OverlayTexture.f_118083_,
                    colorChannel(coreRgb, 16),
                    colorChannel(coreRgb, 8),
                    colorChannel(coreRgb, 0),
                    1.0F
            );
            poseStack.m_85849_();
        }
    }

    /**
     * Ends the overlay wave and the first-person arm-only state on the cached renderer. It is
     * called from the finally block after each attempt and does nothing if no renderer has been
     * created yet.
     */
    public static void resetTransientRenderState() {
        NanoGeoArmorRenderer renderer = armorRenderer;
        if (renderer != null) {
            renderer.endArmorModeOverlayWave();
            renderer.endFirstPersonArmOnly();
        }
    }

    /**
     * Returns the cached renderer. It creates one only when the Minecraft instance and its
     * m_167973_() are both non-null. Otherwise it returns null, the caller returns false, and a
     * later call tries again.
     */
    private static NanoGeoArmorRenderer getArmorRenderer() {
        if (armorRenderer != null) {
            return armorRenderer;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.m_167973_() == null) {
            return null;
        }

        armorRenderer = new NanoGeoArmorRenderer();
        return armorRenderer;
    }

    /**
     * This returns null when the player's entity renderer is not a PlayerRenderer, so the caller
     * falls back.
     */
    private static PlayerModel<AbstractClientPlayer> getPlayerModel(AbstractClientPlayer player) {
        var entityRenderer = Minecraft.m_91087_().m_91290_().m_114382_(player);
        if (!(entityRenderer instanceof PlayerRenderer playerRenderer)) {
            return null;
        }

        // The model is returned as is; a null here also reaches the caller's null check and ends
        // rendering with false.
        return playerRenderer.m_7200_();
    }

    /**
     * Uses the chest item's own texture path only when the item is an ExperimentalNanoGeoArmorItem
     * and gives a non-blank path that parses. A null or blank path, a null parse result, a
     * RuntimeException, or any other item type gives FALLBACK_TEXTURE.
     */
    private static ResourceLocation resolveArmorTexture(ItemStack chestStack, AbstractClientPlayer player, HumanoidArm arm) {
        if (chestStack.m_41720_() instanceof ExperimentalNanoGeoArmorItem armorItem) {
            try {
                String path = armorItem.getArmorTexture(chestStack, player, EquipmentSlot.CHEST, null);
                if (path != null && !path.isBlank()) {
                    // Unlike the once-only model log, this line is written on every call while the
                    // debug flag is on.
                    if (NanoGeoClientConfig.nanoGeoFpvArmsDebug()) {
                        LOGGER.info("[CrysisMod][NanoGeo][FPV Arms] arm={} using armor texture {}", arm, path);
                    }
                    ResourceLocation resolved = ResourceLocation.m_135820_(path);
                    if (resolved != null) {
                        return resolved;
                    }
                }
            } catch (RuntimeException ignored) {
                // Fall back to the default armor texture.
            }
        }
        return FALLBACK_TEXTURE;
    }

    /**
     * Every step uses zero translation, zero angle arguments and a scale of 1.0 on each axis; it
     * runs on the same pose before applySideTransform.
     */
    private static void applyCommonTransform(PoseStack poseStack) {
        poseStack.m_252880_(0.0F, 0.0F, 0.0F);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(0.0F));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(0.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(0.0F));
        poseStack.m_85841_(1.0F, 1.0F, 1.0F);
    }

    /**
     * Both branches hold the same steps and values as applyCommonTransform, so the arm side does
     * not change the result.
     */
    private static void applySideTransform(PoseStack poseStack, HumanoidArm arm) {
        if (arm == HumanoidArm.RIGHT) {
            poseStack.m_252880_(0.0F, 0.0F, 0.0F);
            poseStack.m_252781_(Axis.f_252529_.m_252977_(0.0F));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(0.0F));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(0.0F));
            poseStack.m_85841_(1.0F, 1.0F, 1.0F);
        } else {
            poseStack.m_252880_(0.0F, 0.0F, 0.0F);
            poseStack.m_252781_(Axis.f_252529_.m_252977_(0.0F));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(0.0F));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(0.0F));
            poseStack.m_85841_(1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Puts the arm part in a fixed pose: visible, no rotation, z at 0, y at 2.5 for the "slim"
     * model and 2.0 otherwise, x at -5 for the right arm and 5 for the left, and a scale of 1.0.
     * Every field set here is one the snapshot captures and restores.
     */
    private static void stabilizeArmPartForFirstPerson(
            ModelPart armPart,
            HumanoidArm arm,
            AbstractClientPlayer player
    ) {
        // Only the exact string "slim" from m_108564_ selects the 2.5 y offset; any other value,
        // including null, gives 2.0.
        boolean slimModel = "slim".equals(player.m_108564_());
        armPart.f_104207_ = true;
        armPart.f_104203_ = 0.0F;
        armPart.f_104204_ = 0.0F;
        armPart.f_104205_ = 0.0F;
        armPart.f_104202_ = 0.0F;
        armPart.f_104201_ = slimModel ? 2.5F : 2.0F;
        armPart.f_104200_ = arm == HumanoidArm.RIGHT ? -5.0F : 5.0F;
        armPart.f_233553_ = 1.0F;
        armPart.f_233554_ = 1.0F;
        armPart.f_233555_ = 1.0F;
    }

    /**
     * Shifts the packed RGB, keeps one byte and maps 0..255 to 0..1. Example: rgb 0x3366FF with
     * shift 8 gives 0x66 = 102, so 0.4; shifts 16 and 0 give 0.2 and 1.0.
     */
    private static float colorChannel(int rgb, int shift) {
        return (rgb >> shift & 0xFF) / 255.0F;
    }

    /**
     * Holds the ten arm-part values that stabilizeArmPartForFirstPerson changes, so restore can
     * put the part back exactly as captured.
     */
    private record ModelPartStateSnapshot(
            float x,
            float y,
            float z,
            float xRot,
            float yRot,
            float zRot,
            float xScale,
            float yScale,
            float zScale,
            boolean visible
    ) {
        private static ModelPartStateSnapshot capture(ModelPart modelPart) {
            return new ModelPartStateSnapshot(
                    modelPart.f_104200_,
                    modelPart.f_104201_,
                    modelPart.f_104202_,
                    modelPart.f_104203_,
                    modelPart.f_104204_,
                    modelPart.f_104205_,
                    modelPart.f_233553_,
                    modelPart.f_233554_,
                    modelPart.f_233555_,
                    modelPart.f_104207_
            );
        }

        /**
         * Writes each value back to the field capture read it from, so a capture followed by a
         * restore leaves the part unchanged.
         */
        private void restore(ModelPart modelPart) {
            modelPart.f_104200_ = x;
            modelPart.f_104201_ = y;
            modelPart.f_104202_ = z;
            modelPart.f_104203_ = xRot;
            modelPart.f_104204_ = yRot;
            modelPart.f_104205_ = zRot;
            modelPart.f_233553_ = xScale;
            modelPart.f_233554_ = yScale;
            modelPart.f_233555_ = zScale;
            modelPart.f_104207_ = visible;
        }
    }
}
