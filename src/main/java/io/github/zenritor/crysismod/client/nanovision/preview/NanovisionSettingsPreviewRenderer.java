/*
 * Draws a live preview of the nanovision effect inside a settings screen. The local player and a
 * reference cube are drawn into an offscreen scene target while a preview context holds that
 * target, a marker target and the player's encoded height. A post processor then works on both
 * targets, and the scene texture is copied back onto the main target as a quad clipped to the
 * preview rectangle. render is the entry point and turns any runtime failure into a session-wide
 * disable flag that only close clears. The targets and post processor are static and shared across
 * calls, so close must be called to release them.
 */
package io.github.zenritor.crysismod.client.nanovision.preview;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalMarkerRenderTypes;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalMobProfile;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalScreenProjection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.slf4j.Logger;

public final class NanovisionSettingsPreviewRenderer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation WHITE_CONCRETE =
        new ResourceLocation("minecraft", "textures/block/white_concrete.png");
    /**
     * Heat and insulation fed to the marker pass of the reference cube, so it shows as a fixed
     * warm object the user can compare against the player.
     */
    private static final float CALIBRATION_CUBE_HEAT = 0.64F;
    private static final float CALIBRATION_CUBE_INSULATION = 0.12F;
    /**
     * Built once when the class loads and reused every frame for both the plain pass and the
     * marker pass.
     */
    private static final ModelPart WARM_TEST_CUBE = createReferenceCube();
    private static final NanovisionSettingsPreviewPostProcessor POST_PROCESSOR =
        new NanovisionSettingsPreviewPostProcessor();
    /**
     * Set after the first runtime failure; while it is true, render returns false at once without
     * touching GL state. Only close resets it.
     */
    private static boolean failedForSession;

    private NanovisionSettingsPreviewRenderer() {}

    /**
     * Returns true only when the preview was drawn and copied to the screen. False means nothing
     * was drawn: the session flag was set, the player or a target was missing, post-processing
     * failed, or a runtime exception was caught.
     */
    public static boolean render(GuiGraphics guiGraphics, int screenWidth, int screenHeight, int previewX,
                                 int previewY, int previewWidth, int previewHeight, int mouseX, int mouseY,
                                 float zoom) {
        if (failedForSession) {
            return false;
        }

        try {
            return renderInternal(guiGraphics, screenWidth, screenHeight, previewX, previewY, previewWidth,
                previewHeight, mouseX, mouseY, zoom);
        } catch (RuntimeException exception) {
            // State is restored and the main target rebound before the processor and targets are
            // released, so the caller goes on drawing onto the main target after a failure.
            failedForSession = true;
            LOGGER.error("[CrysisMod][Nanovision] settings preview was disabled after a rendering error", exception);
            restoreMainRenderState();
            POST_PROCESSOR.close();
            NanovisionSettingsPreviewTarget.close();
            return false;
        }
    }

    private static boolean renderInternal(GuiGraphics guiGraphics, int screenWidth, int screenHeight, int previewX,
                                          int previewY, int previewWidth, int previewHeight, int mouseX,
                                          int mouseY, float zoom) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        RenderTarget sceneTarget = NanovisionSettingsPreviewTarget.prepareScene();
        RenderTarget markerTarget = NanovisionSettingsPreviewTarget.markerTarget();
        // When prepareScene succeeded it left the scene target bound, so this early exit rebinds
        // the main target whenever one exists, or the rest of the screen would draw offscreen.
        if (player == null || sceneTarget == null || markerTarget == null || minecraft.m_91385_() == null) {
            if (minecraft.m_91385_() != null) {
                minecraft.m_91385_().m_83947_(true);
            }
            return false;
        }

        // The player area is 72 percent of the preview height, but at least 80. For a 160 by 200
        // preview this gives 144, and at zoom 1 the scale is round(min(160, 144) * 0.34) = 49,
        // above the floor of 28.
        int playerAreaHeight = Math.max(80, Math.round(previewHeight * 0.72F));
        int anchorX = previewX + previewWidth / 2;
        int anchorY = previewY + playerAreaHeight - 2;
        int scale = Math.max(28, Math.round(Math.min(previewWidth, playerAreaHeight) * 0.34F * zoom));
        // Offsets of the mouse from the anchor and from a point 45 percent down the player area;
        // the inventory entity renderer turns these into the head and body turn.
        float followX = anchorX - mouseX;
        float followY = previewY + playerAreaHeight * 0.45F - mouseY;
        // Twice the render scale is taken as the player's on-screen height in pixels, 98 in the
        // example above, and encoded for the marker shader.
        float encodedPlayerHeight = ThermalScreenProjection.encodeProjectedHeightPixels(scale * 2.0F);

        // The context is opened before any draw and ended in the finally block even if drawing
        // throws; restoreMainRenderState also ends it on the failure path.
        NanovisionSettingsPreviewContext.begin(sceneTarget, markerTarget, encodedPlayerHeight);
        try {
            // Clips the player and cube to the preview rectangle in GUI coordinates.
            guiGraphics.m_280588_(previewX, previewY, previewX + previewWidth, previewY + previewHeight);
            InventoryScreen.m_274545_(guiGraphics, anchorX, anchorY, scale, followX, followY, player);
            renderReferenceCube(guiGraphics, previewX, previewY, previewWidth, previewHeight);
        } finally {
            guiGraphics.m_280618_();
            NanovisionSettingsPreviewContext.end();
            minecraft.m_91385_().m_83947_(true);
        }

        // Post-processing reads the scene and marker targets. On failure the main target is bound
        // again and the frame is skipped without the copy below.
        if (!POST_PROCESSOR.process(sceneTarget, markerTarget, 0.0F)) {
            minecraft.m_91385_().m_83947_(true);
            return false;
        }

        minecraft.m_91385_().m_83947_(true);
        RenderSystem.disableBlend();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, sceneTarget.m_83975_());
        // Framebuffer pixels per GUI unit, with Math.max guarding against a zero screen size. For
        // example, a 960 by 480 framebuffer on a 480 by 240 GUI gives 2 on both axes.
        float framebufferScaleX = (float) minecraft.m_91385_().f_83915_ / Math.max(1, screenWidth);
        float framebufferScaleY = (float) minecraft.m_91385_().f_83916_ / Math.max(1, screenHeight);
        // GL scissor counts Y from the bottom, so the rectangle is flipped. With scale 2,
        // screenHeight 240, previewY 20 and previewHeight 200, the bottom edge is (240 - 20 - 200)
        // * 2 = 40. Width and height are kept at least 1.
        RenderSystem.enableScissor(Math.round(previewX * framebufferScaleX),
            Math.round((screenHeight - previewY - previewHeight) * framebufferScaleY),
            Math.max(1, Math.round(previewWidth * framebufferScaleX)),
            Math.max(1, Math.round(previewHeight * framebufferScaleY)));
        // Texture coordinates pick the preview area out of the full-screen scene texture. V is
        // flipped because the texture's origin is at the bottom, so v0 belongs to the top edge.
        float u0 = (float) previewX / screenWidth;
        float u1 = (float) (previewX + previewWidth) / screenWidth;
        float v0 = 1.0F - (float) previewY / screenHeight;
        float v1 = 1.0F - (float) (previewY + previewHeight) / screenHeight;
        Matrix4f pose = guiGraphics.m_280168_().m_85850_().m_252922_();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        // Corners go bottom-left, bottom-right, top-right, top-left in GUI space, passed through
        // the current pose so the quad lines up with the other GUI draws.
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        buffer.m_252986_(pose, previewX, previewY + previewHeight, 0.0F).m_7421_(u0, v1).m_5752_();
        buffer.m_252986_(pose, previewX + previewWidth, previewY + previewHeight, 0.0F).m_7421_(u1, v1).m_5752_();
        buffer.m_252986_(pose, previewX + previewWidth, previewY, 0.0F).m_7421_(u1, v0).m_5752_();
        buffer.m_252986_(pose, previewX, previewY, 0.0F).m_7421_(u0, v0).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());
        RenderSystem.disableScissor();
        // Depth writes and testing are turned back on for the GUI that draws next; blend stays
        // disabled.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        return true;
    }

    /**
     * Draws a textured cube near the lower left of the preview. If the thermal marker is enabled,
     * it draws the same cube again with the marker render type.
     */
    private static void renderReferenceCube(GuiGraphics guiGraphics, int previewX, int previewY, int previewWidth,
                                            int previewHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        // The cube is 13 percent of the smaller preview side, but at least 22; a 160 by 200
        // preview gives round(20.8) = 21, so 22 is used.
        int cubeScale = Math.max(22, Math.round(Math.min(previewWidth, previewHeight) * 0.13F));
        float cubeCenterX = previewX + previewWidth * 0.24F;
        float cubeCenterY = previewY + previewHeight - cubeScale * 0.72F - 10.0F;

        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(cubeCenterX, cubeCenterY, 180.0F);
        // Y scale is negated because GUI Y grows downward while model Y grows upward; the two
        // rotations then tilt the cube so three faces show.
        guiGraphics.m_280168_().m_85841_(cubeScale, -cubeScale, cubeScale);
        guiGraphics.m_280168_().m_252781_(Axis.f_252529_.m_252977_(24.0F));
        guiGraphics.m_280168_().m_252781_(Axis.f_252436_.m_252977_(38.0F));

        RenderType normalType = RenderType.m_110458_(WHITE_CONCRETE);
        WARM_TEST_CUBE.m_104306_(guiGraphics.m_280168_(), buffers.m_6299_(normalType), 15728880,
            OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        // Each buffer is flushed straight after its draw, so the plain cube is on the target
        // before the marker pass runs.
        buffers.m_109912_(normalType);
        if (NanovisionConfig.thermalMarkerEnabled()) {
            ThermalMobProfile profile = ThermalMobProfile.CLOTHED_WARM;
            float encodedHeight = ThermalScreenProjection.encodeProjectedHeightPixels(cubeScale * 1.42F);
            RenderType markerType = ThermalMarkerRenderTypes.markerSolid();
            // In the marker pass the four colour arguments carry encoded height, heat, insulation
            // and emission class instead of a colour, for the marker shader to read. The height is
            // 1.42 cube scales.
            WARM_TEST_CUBE.m_104306_(guiGraphics.m_280168_(), buffers.m_6299_(markerType), 15728880,
                OverlayTexture.f_118083_, encodedHeight, CALIBRATION_CUBE_HEAT, CALIBRATION_CUBE_INSULATION,
                profile.emissionClass().encoded());
            buffers.m_109912_(markerType);
        }
        // Pops the pose pushed above, so the caller's matrix is left unchanged.
        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Builds a 16-unit cube centred on the origin with a 64 by 32 texture layout and returns its
     * baked part named "cube".
     */
    private static ModelPart createReferenceCube() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.m_171576_().m_171599_(
            "cube",
            CubeListBuilder.m_171558_()
                .m_171514_(0, 0)
                .m_171481_(-8.0F, -8.0F, -8.0F, 16.0F, 16.0F, 16.0F),
            PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 32).m_171564_().m_171324_("cube");
    }

    /**
     * Releases the post processor and offscreen targets and clears the failure flag, so the next
     * render call allocates fresh resources and tries again.
     */
    public static void close() {
        POST_PROCESSOR.close();
        NanovisionSettingsPreviewTarget.close();
        failedForSession = false;
    }

    /**
     * Puts back the GL state the GUI draws with after a failed preview. It ends the preview
     * context, drops scissor, enables all colour channels, depth writes and depth testing,
     * disables blend, and rebinds the main target when it exists.
     */
    private static void restoreMainRenderState() {
        NanovisionSettingsPreviewContext.end();
        RenderSystem.disableScissor();
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.m_91385_() != null) {
            minecraft.m_91385_().m_83947_(true);
        }
    }
}
