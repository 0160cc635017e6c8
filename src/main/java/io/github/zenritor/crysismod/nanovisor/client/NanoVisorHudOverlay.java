/*
 * Draws the Nano Visor screen overlay on the client. It cancels the vanilla crosshair while
 * NanoVisorState reports the visor active. On the hotbar overlay pass it draws a base texture and
 * a zoom arrow scaled from a 1920x1080 reference layout, then a black vignette mesh, then centred
 * text lines about the aimed-at entity or block and the suit energy. Drawing starts from either
 * the Forge post-overlay event or renderFromMaster, and both paths go through renderHotbarOverlay.
 * Plain static fields carry state between frames: the smoothed arrow position, and a grid of
 * vignette alphas rebuilt only when its inputs change.
 */
package io.github.zenritor.crysismod.nanovisor.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import io.github.zenritor.crysismod.client.compat.GnetumHudCompat;
import io.github.zenritor.crysismod.nanosuit.client.NanosuitHudMasterCompositor;
import io.github.zenritor.crysismod.nanosuit.energy.INanosuitEnergy;
import io.github.zenritor.crysismod.nanosuit.energy.NanosuitCapabilities;
import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorUtil;
import io.github.zenritor.crysismod.nanovisor.config.NanoVisorSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Renders the Nano Visor layers, vignette and configurable HUD lines near the center of the screen.
 */
@Mod.EventBusSubscriber(modid = "crysismod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NanoVisorHudOverlay {

    /**
     * Bounds passed with the opacity and scale settings. An opacity of 0 or below makes
     * renderHotbarOverlay draw nothing.
     */
    private static final float MIN_HUD_OPACITY = 0.0F;
    private static final float MAX_HUD_OPACITY = 1.0F;
    private static final float MIN_HUD_SCALE = 0.25F;
    private static final float MAX_HUD_SCALE = 4.0F;
    /**
     * Bounds passed with the two distance settings in buildHudLines, whose results set the block
     * ray length and the entity search range.
     */
    private static final double MIN_DISTANCE_LIMIT = 1.0D;
    private static final double MAX_DISTANCE_LIMIT = 512.0D;
    /**
     * RGB only. withAlpha puts the HUD opacity into the top byte, and the shadow uses 0.85 times
     * that opacity.
     */
    private static final int TEXT_COLOR_RGB = 0x9AFBFF;
    private static final int SHADOW_COLOR_RGB = 0x0A2A2E;
    /**
     * Coordinate space of the visor textures and the configured arrow positions. For example, a
     * 960x540 window scales both axes by 0.5.
     */
    private static final int REFERENCE_WIDTH = 1920;
    private static final int REFERENCE_HEIGHT = 1080;
    /**
     * Applied to both the base texture and the arrow, in reference pixels, so the two layers keep
     * the same relative offset.
     */
    private static final int VISOR_LAYER_SHIFT_X_PX = -1;
    /**
     * Fraction of the remaining gap the arrow covers on each drawn frame. After 10 frames about
     * 0.8^10, roughly 11 percent, of a jump is left.
     */
    private static final float ZOOM_ARROW_SMOOTHING = 0.2F;
    private static final int ARROW_TEXTURE_WIDTH = 20;
    private static final int ARROW_TEXTURE_HEIGHT = 20;
    private static final float MIN_VIGNETTE_INTENSITY = 0.0F;
    private static final float MAX_VIGNETTE_INTENSITY = 1.0F;
    /**
     * Scales the corner distance sqrt(2) of the -1..1 square down to 1, so radial runs from 0 at
     * the centre to 1 at the corners.
     */
    private static final float INV_SQRT_TWO = 0.70710677F;
    /**
     * Paired with vignetteSizeToCenter in the m_14179_ call that yields innerStart, the radial
     * value where the smoothstep fade begins.
     */
    private static final float VIGNETTE_INNER_START_MIN = 0.20F;
    private static final float VIGNETTE_INNER_START_MAX = 0.82F;
    /**
     * cornerMask goes into m_14179_ with these two values. The curve exponent shapes that mask: at
     * ax*ay = 0.25 the mask is about 0.47.
     */
    private static final float VIGNETTE_CORNER_BOOST_MIN = 0.52F;
    private static final float VIGNETTE_CORNER_BOOST_MAX = 1.0F;
    private static final float VIGNETTE_CORNER_CURVE = 0.55F;
    /**
     * Each vignette draw submits 72x40 cells at 6 vertices each, 17,280 vertices in all. The alpha
     * cache holds the 73x41 = 2,993 grid corners.
     */
    private static final int VIGNETTE_GRID_X = 72;
    private static final int VIGNETTE_GRID_Y = 40;
    private static final ResourceLocation VISOR_HUD_BASE_TEXTURE = new ResourceLocation(
            "crysismod", "textures/gui/nanovisor/visor_hud_base.png");
    private static final ResourceLocation VISOR_ZOOM_ARROW_TEXTURE = new ResourceLocation(
            "crysismod", "textures/gui/nanovisor/visor_zoom_arrow.png");
    /**
     * Smoothed arrow position in reference pixels. These start values are overwritten on the first
     * frame because arrowInitialized starts false.
     */
    private static float currentArrowX = 702.0F;
    private static float currentArrowY = 568.0F;
    private static boolean arrowInitialized;
    /**
     * Corner alphas in row-major order with row width VIGNETTE_GRID_X + 1. The array is empty
     * until the first vignette draw.
     */
    private static float[] vignetteAlphaCache = new float[0];
    private static int vignetteCacheGridX;
    private static int vignetteCacheGridY;
    /**
     * Cache key values. NaN is never within 0.0005 of any number, and the zero grid sizes also
     * fail the check, so the first call always rebuilds.
     */
    private static float vignetteCacheAlphaScale = Float.NaN;
    private static float vignetteCacheInnerStart = Float.NaN;

    private NanoVisorHudOverlay() {
    }

    /**
     * Suppresses the vanilla crosshair while the visor is active.
     *
     * @param event pre-overlay event
     */
    @SubscribeEvent
    public static void onPreRenderGuiOverlay(RenderGuiOverlayEvent.Pre event) {
        // Only the crosshair element is cancelled; every other overlay passes through.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id())) {
            return;
        }

        if (NanoVisorState.isVisorActive()) {
            event.setCanceled(true);
        }
    }

    /**
     * Draws the NanoVisor overlay after hotbar rendering when the master compositor leaves it to legacy rendering.
     *
     * @param event post-overlay event
     */
    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        // Draws only when the compositor reports legacy rendering, whereas renderFromMaster has no
        // such check.
        if (!NanosuitHudMasterCompositor.shouldLegacyRenderNanoVisorHud()) {
            return;
        }
        renderHotbarOverlay(event);
    }

    /**
     * Renders NanoVisor overlay content from the master compositor hotbar callback.
     *
     * @param event post-overlay event (expected hotbar element)
     */
    public static void renderFromMaster(RenderGuiOverlayEvent.Post event) {
        renderHotbarOverlay(event);
    }

    /**
     * Resets smoothed zoom-arrow state.
     */
    public static void resetArrowInterpolation() {
        // The next renderVisorZoomLayers call snaps the arrow to its target instead of gliding
        // from the old position.
        arrowInitialized = false;
    }

    /**
     * Draws the visor layers, vignette and HUD lines during the hotbar overlay pass.
     */
    private static void renderHotbarOverlay(RenderGuiOverlayEvent.Post event) {
        // Both entry points pass every post-overlay event here, and only the hotbar element
        // continues.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) {
            return;
        }

        // Runs before the player and setting checks, so it happens on every hotbar pass, even when
        // nothing is drawn.
        GnetumHudCompat.disableCachingForCurrentHudElement();

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // With no player, with minecraft.f_91066_.f_92062_ set, or when
        // NanoVisorState.shouldRenderOverlay() is false, nothing is drawn and the arrow keeps its
        // last position.
        if (player == null || minecraft.f_91066_.f_92062_ || !NanoVisorState.shouldRenderOverlay()) {
            return;
        }

        float opacity = (float) Mth.m_14008_(NanoVisorSettings.Hud.opacity(),
                MIN_HUD_OPACITY, MAX_HUD_OPACITY);
        // Returning here also freezes the arrow smoothing, because renderVisorZoomLayers is not
        // reached.
        if (opacity <= 0.0F) {
            return;
        }

        int screenWidth = event.getWindow().m_85445_();
        int screenHeight = event.getWindow().m_85446_();

        // The base texture and arrow are drawn first, the vignette over them, and the text last.
        // Layers and vignette are drawn even when no text lines follow.
        renderVisorZoomLayers(event.getGuiGraphics(), screenWidth, screenHeight, opacity);
        renderVisorVignette(event.getGuiGraphics(), screenWidth, screenHeight, opacity);

        List<Component> lines = buildHudLines(minecraft, player, event.getPartialTick());
        if (lines.isEmpty()) {
            return;
        }

        float scale = (float) Mth.m_14008_(NanoVisorSettings.Hud.scale(),
                MIN_HUD_SCALE, MAX_HUD_SCALE);
        int offsetX = NanoVisorSettings.Hud.offsetX();
        int offsetY = NanoVisorSettings.Hud.offsetY();

        // Anchor is the screen centre moved 22 px down plus the offsets. Offsets are not
        // multiplied by the HUD scale, because the translate comes before the scale.
        float anchorX = screenWidth * 0.5F + offsetX;
        float anchorY = screenHeight * 0.5F + 22.0F + offsetY;

        // Example: opacity 0.5 gives alpha round(127.5) = 128, so the text colour is 0x809AFBFF.
        // The shadow at 0.425 opacity gets alpha 108.
        int textColor = withAlpha(TEXT_COLOR_RGB, opacity);
        int shadowColor = withAlpha(SHADOW_COLOR_RGB, opacity * 0.85F);

        GuiGraphics guiGraphics = event.getGuiGraphics();
        // The push before the translate and scale lets the closing pop restore the pose for
        // anything drawn later.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(anchorX, anchorY, 0.0F);
        guiGraphics.m_280168_().m_85841_(scale, scale, 1.0F);

        // x and y are in font pixels before scaling. Each line is centred on the anchor: a 61 px
        // wide line starts at -30, since integer division rounds toward zero. Lines step by font
        // height plus 2.
        int y = 0;
        for (Component line : lines) {
            int width = minecraft.f_91062_.m_92852_(line);
            int x = -width / 2;
            // The shadow is drawn first, one pixel down and right, so the text drawn next covers
            // it.
            guiGraphics.m_280614_(minecraft.f_91062_, line, x + 1, y + 1, shadowColor, false);
            guiGraphics.m_280614_(minecraft.f_91062_, line, x, y, textColor, false);
            y += minecraft.f_91062_.f_92710_ + 2;
        }

        guiGraphics.m_280168_().m_85849_();
    }

    private static void renderVisorZoomLayers(GuiGraphics guiGraphics,
                                              int screenWidth,
                                              int screenHeight,
                                              float opacity) {
        // Target position comes from the zoom value and the configured start and end coordinates,
        // all in reference pixels.
        float normalizedZoom = NanoVisorZoomHandler.getNormalizedZoom();
        float targetArrowX = (float) Mth.m_14139_(normalizedZoom,
                NanoVisorSettings.Hud.visorZoomArrowStartX(),
                NanoVisorSettings.Hud.visorZoomArrowEndX());
        float targetArrowY = (float) Mth.m_14139_(normalizedZoom,
                NanoVisorSettings.Hud.visorZoomArrowStartY(),
                NanoVisorSettings.Hud.visorZoomArrowEndY());
        // The first frame after a reset snaps to the target. Later frames move 20 percent of the
        // gap: from 702 toward 800 gives 721.6, then 737.28. The rate is per drawn frame, so
        // higher frame rates settle sooner in real time.
        if (!arrowInitialized) {
            currentArrowX = targetArrowX;
            currentArrowY = targetArrowY;
            arrowInitialized = true;
        } else {
            currentArrowX += (targetArrowX - currentArrowX) * ZOOM_ARROW_SMOOTHING;
            currentArrowY += (targetArrowY - currentArrowY) * ZOOM_ARROW_SMOOTHING;
        }

        // Separate X and Y factors stretch the reference layout to the window, so a window that is
        // not 16:9 stretches the textures.
        float scaleX = screenWidth / (float) REFERENCE_WIDTH;
        float scaleY = screenHeight / (float) REFERENCE_HEIGHT;
        // Rounding happens in reference pixels before scaling, so the arrow moves in whole
        // reference-pixel steps.
        int arrowX = Math.round(currentArrowX) + VISOR_LAYER_SHIFT_X_PX;
        int arrowY = Math.round(currentArrowY);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Shader colour is global render state. Its alpha fades both textures, and it is set back
        // to opaque below so later draws are not faded.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, opacity);

        // Each layer has its own push and pop around the same scale, leaving the pose stack as it
        // was found.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_85841_(scaleX, scaleY, 1.0F);
        guiGraphics.m_280163_(VISOR_HUD_BASE_TEXTURE, VISOR_LAYER_SHIFT_X_PX, 0, 0.0F, 0.0F,
                REFERENCE_WIDTH, REFERENCE_HEIGHT, REFERENCE_WIDTH, REFERENCE_HEIGHT);
        guiGraphics.m_280168_().m_85849_();

        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_85841_(scaleX, scaleY, 1.0F);
        guiGraphics.m_280163_(VISOR_ZOOM_ARROW_TEXTURE, arrowX, arrowY, 0.0F, 0.0F,
                ARROW_TEXTURE_WIDTH, ARROW_TEXTURE_HEIGHT,
                ARROW_TEXTURE_WIDTH, ARROW_TEXTURE_HEIGHT);
        guiGraphics.m_280168_().m_85849_();

        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    private static void renderVisorVignette(GuiGraphics guiGraphics,
                                            int screenWidth,
                                            int screenHeight,
                                            float hudOpacity) {
        // A disabled vignette returns before any render state is touched.
        if (!NanoVisorSettings.Hud.vignetteEnabled()) {
            return;
        }

        float vignetteIntensity = (float) Mth.m_14008_(NanoVisorSettings.Hud.vignetteIntensity(),
                MIN_VIGNETTE_INTENSITY, MAX_VIGNETTE_INTENSITY);
        float vignetteStrength = (float) Mth.m_14008_(NanoVisorSettings.Hud.vignetteStrength(),
                0.1D, 3.0D);
        float vignetteSizeToCenter = (float) Mth.m_14008_(NanoVisorSettings.Hud.vignetteSizeToCenter(),
                0.0D, 1.0D);
        float innerStart = Mth.m_14179_(vignetteSizeToCenter, VIGNETTE_INNER_START_MAX, VIGNETTE_INNER_START_MIN);
        // Returning at zero or below skips both the cache rebuild and the mesh upload.
        float alphaScale = vignetteIntensity * vignetteStrength * hudOpacity;
        if (alphaScale <= 0.0F) {
            return;
        }
        // Corner alphas are recomputed only when alphaScale or innerStart has moved by at least
        // 0.0005 since the last build.
        ensureVignetteAlphaCache(alphaScale, innerStart);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Cull and depth test are switched off for the flat full-screen mesh and switched back on
        // after the upload.
        RenderSystem.disableCull();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);

        // Vertices go through the current pose matrix, so the mesh follows whatever transform the
        // GUI pose stack holds here.
        Matrix4f poseMatrix = guiGraphics.m_280168_().m_85850_().m_252922_();

        // Neighbouring cells read the same shared corner alphas, so shading stays continuous
        // across cell borders.
        for (int y = 0; y < VIGNETTE_GRID_Y; y++) {
            float v0 = y / (float) VIGNETTE_GRID_Y;
            float v1 = (y + 1) / (float) VIGNETTE_GRID_Y;
            float py0 = v0 * screenHeight;
            float py1 = v1 * screenHeight;
            for (int x = 0; x < VIGNETTE_GRID_X; x++) {
                float u0 = x / (float) VIGNETTE_GRID_X;
                float u1 = (x + 1) / (float) VIGNETTE_GRID_X;
                float px0 = u0 * screenWidth;
                float px1 = u1 * screenWidth;

                float a00 = getVignetteCachedAlpha(x, y);
                float a10 = getVignetteCachedAlpha(x + 1, y);
                float a11 = getVignetteCachedAlpha(x + 1, y + 1);
                float a01 = getVignetteCachedAlpha(x, y + 1);

                // Two triangles per cell share the top-left to bottom-right diagonal. The black
                // vertices carry per-corner alpha, which is blended across each triangle.
                buffer.m_252986_(poseMatrix, px0, py0, 0.0F).m_85950_(0.0F, 0.0F, 0.0F, a00).m_5752_();
                buffer.m_252986_(poseMatrix, px1, py0, 0.0F).m_85950_(0.0F, 0.0F, 0.0F, a10).m_5752_();
                buffer.m_252986_(poseMatrix, px1, py1, 0.0F).m_85950_(0.0F, 0.0F, 0.0F, a11).m_5752_();

                buffer.m_252986_(poseMatrix, px0, py0, 0.0F).m_85950_(0.0F, 0.0F, 0.0F, a00).m_5752_();
                buffer.m_252986_(poseMatrix, px1, py1, 0.0F).m_85950_(0.0F, 0.0F, 0.0F, a11).m_5752_();
                buffer.m_252986_(poseMatrix, px0, py1, 0.0F).m_85950_(0.0F, 0.0F, 0.0F, a01).m_5752_();
            }
        }

        // The whole grid is uploaded in one draw.
        BufferUploader.m_231202_(buffer.m_231175_());

        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    private static void ensureVignetteAlphaCache(float alphaScale, float innerStart) {
        // Grid sizes are part of the key, so changing the grid constants resizes the array. The
        // tolerance stops rebuilds caused by tiny float drift between frames.
        if (vignetteCacheGridX == VIGNETTE_GRID_X
                && vignetteCacheGridY == VIGNETTE_GRID_Y
                && Math.abs(vignetteCacheAlphaScale - alphaScale) < 0.0005F
                && Math.abs(vignetteCacheInnerStart - innerStart) < 0.0005F) {
            return;
        }

        // Samples are taken at grid corners, not cells, so the last row and column reach u and v
        // of exactly 1.
        int width = VIGNETTE_GRID_X + 1;
        int height = VIGNETTE_GRID_Y + 1;
        int size = width * height;
        if (vignetteAlphaCache.length != size) {
            vignetteAlphaCache = new float[size];
        }

        int idx = 0;
        for (int y = 0; y <= VIGNETTE_GRID_Y; y++) {
            float v = y / (float) VIGNETTE_GRID_Y;
            for (int x = 0; x <= VIGNETTE_GRID_X; x++) {
                float u = x / (float) VIGNETTE_GRID_X;
                vignetteAlphaCache[idx++] = sampleVignetteAlpha(u, v, alphaScale, innerStart);
            }
        }

        vignetteCacheGridX = VIGNETTE_GRID_X;
        vignetteCacheGridY = VIGNETTE_GRID_Y;
        vignetteCacheAlphaScale = alphaScale;
        vignetteCacheInnerStart = innerStart;
    }

    private static float getVignetteCachedAlpha(int gridX, int gridY) {
        // Largest read is corner (72, 40), index 40*73 + 72 = 2992, the last entry. An index
        // outside the array returns 0, which is transparent.
        int x = Mth.m_14045_(gridX, 0, VIGNETTE_GRID_X);
        int y = Mth.m_14045_(gridY, 0, VIGNETTE_GRID_Y);
        int width = VIGNETTE_GRID_X + 1;
        int index = y * width + x;
        if (index < 0 || index >= vignetteAlphaCache.length) {
            return 0.0F;
        }
        return vignetteAlphaCache[index];
    }

    private static float sampleVignetteAlpha(float u, float v, float alphaScale, float innerStart) {
        // nx and ny map u and v from 0..1 to -1..1, with 0 at the centre. At u = 1, v = 0.5 this
        // gives ax = 1, ay = 0 and radial about 0.707, while a corner gives radial 1.
        float nx = (u * 2.0F) - 1.0F;
        float ny = (v * 2.0F) - 1.0F;
        float ax = Math.abs(nx);
        float ay = Math.abs(ny);
        float radial = (float) Math.sqrt((ax * ax) + (ay * ay));
        radial = Mth.m_14036_(radial * INV_SQRT_TWO, 0.0F, 1.0F);
        float edgeFalloff = smoothstep(innerStart, 1.0F, radial);

        // ax*ay is 0 along both centre lines and reaches 1 only at the corners, so the boost peaks
        // there. The 0.55 exponent widens it.
        float cornerMask = (float) Math.pow(ax * ay, VIGNETTE_CORNER_CURVE);
        float cornerBoost = Mth.m_14179_(cornerMask, VIGNETTE_CORNER_BOOST_MIN, VIGNETTE_CORNER_BOOST_MAX);
        return Mth.m_14036_(edgeFalloff * cornerBoost * alphaScale, 0.0F, 1.0F);
    }

    private static float smoothstep(float edge0, float edge1, float x) {
        // t*t*(3-2t) is 0 at t = 0, 0.5 at t = 0.5 and 1 at t = 1, with zero slope at both ends.
        // edge0 must differ from edge1, or the division yields infinity or NaN.
        float t = Mth.m_14036_((x - edge0) / (edge1 - edge0), 0.0F, 1.0F);
        return t * t * (3.0F - (2.0F * t));
    }

    private static List<Component> buildHudLines(Minecraft minecraft,
                                                 LocalPlayer player,
                                                 float partialTick) {
        // Lines are added in order: target name, then target or block distance, then energy. An
        // empty list makes the caller skip text drawing.
        List<Component> lines = new ArrayList<>();
        // Using the partial tick makes the ray follow this frame's interpolated eye position and
        // view.
        Vec3 eyePos = player.m_20299_(partialTick);
        Vec3 lookVector = player.m_20252_(partialTick);
        double maxEntityDistance = Mth.m_14008_(NanoVisorSettings.Hud.maxDistanceToTarget(),
                MIN_DISTANCE_LIMIT, MAX_DISTANCE_LIMIT);
        double maxBlockDistance = Mth.m_14008_(NanoVisorSettings.Hud.maxDistanceToBlock(),
                MIN_DISTANCE_LIMIT, MAX_DISTANCE_LIMIT);
        AimTarget aimTarget = resolveAimTarget(player, eyePos, lookVector, maxEntityDistance, maxBlockDistance);

        // Once an entity is chosen, no block line appears, even if this branch adds nothing
        // because target.m_6084_() is false or both settings are off.
        if (aimTarget.entityTarget() != null) {
            Entity target = aimTarget.entityTarget();
            if (target.m_6084_()) {
                if (NanoVisorSettings.Hud.showTargetName()) {
                    lines.add(Component.m_237110_("hud.crysismod.nanovisor.target",
                            target.m_5446_()));
                }
                if (NanoVisorSettings.Hud.showDistanceToTarget()) {
                    lines.add(Component.m_237110_("hud.crysismod.nanovisor.distance_entity",
                            formatDistance(aimTarget.entityDistance())));
                }
            }
        } else if (aimTarget.blockDistance() >= 0.0D
                && NanoVisorSettings.Hud.showDistanceToBlock()) {
            // A blockDistance of -1 from resolveAimTarget means no block was within range.
            lines.add(Component.m_237110_("hud.crysismod.nanovisor.distance_block",
                    formatDistance(aimTarget.blockDistance())));
        }

        // The energy line depends only on its setting and a full nanosuit set, not on what is
        // aimed at.
        if (NanoVisorSettings.Hud.showEnergyPercent()
                && NanosuitArmorUtil.hasFullSet(player)) {
            int energyPercent = resolveEnergyPercent(player);
            lines.add(Component.m_237110_("hud.crysismod.nanovisor.energy_percent", energyPercent));
        }

        return lines;
    }

    private static String formatDistance(double distance) {
        // Locale.ROOT keeps a dot as the decimal separator in every client language. For example,
        // 12.34 becomes "12.3".
        return String.format(Locale.ROOT, "%.1f", distance);
    }

    private static int resolveEnergyPercent(LocalPlayer player) {
        // A player without the capability reads as 0 energy.
        float energy = player.getCapability(NanosuitCapabilities.NANOSUIT_ENERGY)
                .map(INanosuitEnergy::getEnergy)
                .orElse(0.0F);
        // Energy of 100 counts as full. For example, 57.6 gives 0.576 and rounds to 58.
        float normalized = Mth.m_14036_(energy / 100.0F, 0.0F, 1.0F);
        return Mth.m_14045_(Math.round(normalized * 100.0F), 0, 100);
    }

    private static int withAlpha(int rgb, float opacity) {
        // Alpha goes into bits 24-31 and any high byte of rgb is masked off, giving an ARGB colour
        // int.
        int alpha = Mth.m_14045_(Math.round(opacity * 255.0F), 0, 255);
        return (alpha & 0xFF) << 24 | (rgb & 0xFFFFFF);
    }

    private static AimTarget resolveAimTarget(LocalPlayer player,
                                              Vec3 eyePos,
                                              Vec3 lookVector,
                                              double maxEntityDistance,
                                              double maxBlockDistance) {
        double blockDistance = Double.POSITIVE_INFINITY;
        // Block ray runs from the eye along the look vector for maxBlockDistance, testing block
        // outline shapes and ignoring fluids.
        Vec3 blockEnd = eyePos.m_82549_(lookVector.m_82490_(maxBlockDistance));
        BlockHitResult blockHitResult = player.m_9236_().m_45547_(new ClipContext(
                eyePos,
                blockEnd,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                player));
        if (blockHitResult.m_6662_() == HitResult.Type.BLOCK) {
            // Measured to the hit point. With no hit it stays infinite, so any entity wins the
            // later comparison.
            blockDistance = eyePos.m_82554_(blockHitResult.m_82450_());
        }

        double entityDistance = Double.POSITIVE_INFINITY;
        Entity targetEntity = null;
        // Entities use their own range. searchBox and isValidHudEntityTarget narrow the
        // candidates, and the range is passed squared as the last argument.
        Vec3 entityEnd = eyePos.m_82549_(lookVector.m_82490_(maxEntityDistance));
        AABB searchBox = player.m_20191_()
                .m_82369_(lookVector.m_82490_(maxEntityDistance))
                .m_82400_(1.0D);
        EntityHitResult entityHitResult = ProjectileUtil.m_37287_(
                player,
                eyePos,
                entityEnd,
                searchBox,
                entity -> isValidHudEntityTarget(player, entity),
                maxEntityDistance * maxEntityDistance);
        // A null result leaves targetEntity null and its distance infinite.
        if (entityHitResult != null && entityHitResult.m_6662_() == HitResult.Type.ENTITY) {
            targetEntity = entityHitResult.m_82443_();
            entityDistance = eyePos.m_82554_(entityHitResult.m_82450_());
        }

        // Entity wins when it is in range and no farther than the block, and ties go to the
        // entity. An entity at 10 and a block at 8 yields the block line instead.
        if (targetEntity != null && entityDistance <= maxEntityDistance && entityDistance <= blockDistance) {
            return new AimTarget(targetEntity, entityDistance, -1.0D);
        }

        // Reached only with no qualifying entity. An infinite blockDistance fails this test.
        if (blockDistance <= maxBlockDistance) {
            return new AimTarget(null, -1.0D, blockDistance);
        }

        // -1 in both distances means nothing was hit within either range.
        return new AimTarget(null, -1.0D, -1.0D);
    }

    private static boolean isValidHudEntityTarget(LocalPlayer player, Entity entity) {
        // Excludes null and the player itself. The other conditions use entity.m_6084_(),
        // m_5833_() and m_6087_() as they stand.
        return entity != null
                && entity.m_6084_()
                && entity != player
                && !entity.m_5833_()
                && entity.m_6087_();
    }

    /**
     * At most one of entityTarget and blockDistance is set, and -1 marks the distance that is
     * unused.
     */
    private record AimTarget(Entity entityTarget, double entityDistance, double blockDistance) {
    }
}
