/*
 * Draws a HUD minimap: a background, a terrain texture that is rotated and offset around the
 * viewport centre, entity icons or fallback markers, a player arrow and an optional frame. The
 * drawing area is a rectangle whose top and bottom edges can bow into a parabola. The public
 * render method first pushes a shared HUD inertia transform (shift plus roll about the screen
 * centre) and an affine perspective warp. It then confines drawing with a stencil mask, or with a
 * scissor box taken from the transformed bounds when stencil is not enabled or an OptiFine shader
 * pack is active. Markers are mapped through the coordinate mapper, and entity markers use
 * positions interpolated by partialTick. The entity icon registry is loaded lazily on each render
 * and invalidated by onResourceReload. The finally block always restores stencil, scissor and pose
 * state.
 */
package io.github.zenritor.crysismod.client.minimap.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import io.github.zenritor.crysismod.client.minimap.NanoMinimapCoordinateMapper;
import io.github.zenritor.crysismod.client.minimap.NanoMinimapHudTransform;
import io.github.zenritor.crysismod.client.minimap.NanoMinimapRenderTrace;
import io.github.zenritor.crysismod.client.minimap.NanoMinimapViewport;
import io.github.zenritor.crysismod.client.minimap.config.NanoMinimapClientConfig;
import io.github.zenritor.crysismod.client.minimap.marker.NanoMinimapEntityIcon;
import io.github.zenritor.crysismod.client.minimap.marker.NanoMinimapEntityIconAtlas;
import io.github.zenritor.crysismod.client.minimap.marker.NanoMinimapEntityIconRegistry;
import io.github.zenritor.crysismod.client.minimap.marker.NanoMinimapMarker;
import io.github.zenritor.crysismod.client.nanogeo.NanoGeoShaderpackCompatibility;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * Renders one minimap frame per render call; its only mutable state is the icon registry, and the
 * other fields are tuning constants.
 */
public final class NanoMinimapRenderer {
    /**
     * Inset, in viewport pixels, passed to clampToViewport so a clamped off-view marker sits just
     * inside the edge instead of on it.
     */
    private static final double MARKER_EDGE_PADDING = 2.0;
    /**
     * Ring thickness for the highlight frame around marked-entity icons; the fallback marker uses
     * 0.85 of it (0.595 px).
     */
    private static final float MARKED_ICON_FRAME_WIDTH_SCALE = 0.70F;
    /**
     * The alpha byte is zero because withOpacity always replaces the alpha, so only the RGB part
     * of this value is used.
     */
    private static final int MARKED_ENTITY_HIGHLIGHT_RGB = 0x00FFFFFF;

    /**
     * Loaded on demand by render through ensureLoaded and reset by onResourceReload, so icons are
     * rebuilt after a resource reload.
     */
    private final NanoMinimapEntityIconRegistry entityIconRegistry = new NanoMinimapEntityIconRegistry();

    /**
     * The order of steps matters. The outer pose is pushed, then inertia and perspective
     * transforms are applied, then the stencil mask is built. After that come the background, the
     * terrain inside a nested pose, and the markers. The stencil is ended before the frame and
     * debug outlines, which sit outside the masked area. The trace is filled last, and the finally
     * block undoes stencil, scissor and the outer pose even if drawing throws.
     */
    public void render(
            GuiGraphics guiGraphics,
            NanoMinimapViewport viewport,
            ResourceLocation terrainTextureId,
            boolean hasTerrainTexture,
            int terrainSourceSizePixels,
            int terrainTextureResolution,
            NanoMinimapCoordinateMapper mapper,
            double terrainOffsetX,
            double terrainOffsetY,
            double markerOffsetX,
            double markerOffsetY,
            boolean rotateWithPlayer,
            float playerYawDeg,
            List<NanoMinimapMarker> markers,
            boolean clampMarkersToBounds,
            float markerScale,
            float markerOpacity,
            boolean useEntityIcons,
            int entityIconSize,
            float entityIconOpacity,
            boolean fallbackEntityMarkers,
            float partialTick,
            boolean frameEnabled,
            float frameOpacity,
            boolean perspectiveEnabled,
            float perspectiveStrength,
            float perspectiveTopScale,
            float perspectiveBottomScale,
            float perspectiveXSkew,
            float perspectiveYSkew,
            float perspectiveTiltDeg,
            int perspectiveOffsetX,
            int perspectiveOffsetY,
            float edgeArcTopBottom,
            boolean perspectiveDebugBounds,
            boolean debugBounds,
            boolean debugForceSolidTerrain,
            boolean debugForceCheckerboardTerrain,
            boolean debugShowOnlyFrontTexture,
            boolean debugShowTerrainOnly,
            boolean useSharedHudInertia,
            float inertiaOffsetX,
            float inertiaOffsetY,
            float inertiaRollDeg,
            int screenCenterX,
            int screenCenterY,
            boolean debugDisablePoseStackInMinimap,
            boolean debugForceManualViewportCoordinates,
            boolean debugDrawTerrainBounds,
            boolean debugDrawFrameBounds,
            boolean debugDrawMarkerBounds,
            boolean debugDrawScissorBounds,
            boolean debugDisableMinimapMask,
            boolean debugDrawMinimapMaskBounds,
            NanoMinimapRenderTrace trace
    ) {
        // A zero or negative size returns before any pose, scissor or stencil state is touched, so
        // there is nothing to restore.
        if (viewport.width() <= 0 || viewport.height() <= 0) {
            return;
        }

        // The registry load is attempted every frame. It is skipped only when no client instance
        // is available, in which case icon lookups use whatever the registry already holds.
        Minecraft minecraftInstance = Minecraft.m_91087_();
        if (minecraftInstance != null) {
            this.entityIconRegistry.ensureLoaded(minecraftInstance.m_91098_());
        }
        // In manual mode, inertia is folded into integer viewport coordinates instead of the pose
        // stack, and roll is dropped. For example, viewport (10,20) with inertia (3.6,-1.4) is
        // drawn at (14,19).
        boolean manualViewportCoordinates = debugDisablePoseStackInMinimap || debugForceManualViewportCoordinates;
        NanoMinimapViewport drawViewport = viewport;
        if (manualViewportCoordinates && useSharedHudInertia) {
            int manualX = viewport.x() + Math.round(inertiaOffsetX);
            int manualY = viewport.y() + Math.round(inertiaOffsetY);
            drawViewport = new NanoMinimapViewport(
                    manualX,
                    manualY,
                    viewport.width(),
                    viewport.height(),
                    viewport.opacity()
            );
        }
        // Strength is clamped to 0..1, and values at or below 0.0001 count as off, so no
        // perspective matrix is pushed for an effectively zero warp.
        float clampedPerspectiveStrength = Mth.m_14036_(perspectiveStrength, 0.0F, 1.0F);
        boolean applyPerspective = perspectiveEnabled && clampedPerspectiveStrength > 0.0001F;
        // The arc is derived from the viewport height; see computeEdgeArcPixels for the scale.
        float edgeArcPixels = computeEdgeArcPixels(drawViewport, edgeArcTopBottom);
        // Screen-space bounds of the viewport after inertia and perspective; used as the scissor fallback
        // when the stencil mask cannot be relied on.
        float renderInertiaOffsetX = inertiaOffsetX;
        float renderInertiaOffsetY = inertiaOffsetY;
        // In pose mode the bounds start from the original viewport and apply the inertia
        // transform. In manual mode they start from the already-shifted drawViewport with zero
        // inertia, so the shift is never counted twice.
        boolean applyInertiaBounds = !manualViewportCoordinates && useSharedHudInertia;
        float[] transformedBounds = NanoMinimapHudTransform.transformedBounds(
                applyInertiaBounds ? viewport : drawViewport,
                screenCenterX,
                screenCenterY,
                applyInertiaBounds ? renderInertiaOffsetX : 0.0F,
                applyInertiaBounds ? renderInertiaOffsetY : 0.0F,
                applyInertiaBounds ? inertiaRollDeg : 0.0F,
                applyInertiaBounds,
                applyPerspective ? clampedPerspectiveStrength : 0.0F,
                perspectiveTopScale,
                perspectiveBottomScale,
                perspectiveXSkew,
                perspectiveYSkew,
                perspectiveTiltDeg,
                perspectiveOffsetX,
                perspectiveOffsetY
        );
        // Floor on the minimums and ceil on the maximums round the box outward, so fractional
        // edges stay inside the clip. For example, 10.3..50.7 becomes 10..51.
        int scissorMinX = (int) Math.floor(transformedBounds[0]);
        int scissorMinY = (int) Math.floor(transformedBounds[1]);
        int scissorMaxX = (int) Math.ceil(transformedBounds[2]);
        int scissorMaxY = (int) Math.ceil(transformedBounds[3]);
        // The two debug modes turn off the mask. Because scissor clipping also requires
        // useStencilMask, those modes draw with no clipping at all.
        boolean useStencilMask = !debugShowTerrainOnly && !debugDisableMinimapMask;
        boolean stencilReady = false;
        // Stencil is requested on the main target first and only then re-checked. stencilReady
        // stays false if there is no client, no render target, or stencil could not be enabled.
        if (useStencilMask) {
            ensureStencilAvailable();
            Minecraft minecraft = Minecraft.m_91087_();
            stencilReady = minecraft != null && minecraft.m_91385_() != null && minecraft.m_91385_().isStencilEnabled();
        }
        boolean optiFineShaderStencilRisk = NanoGeoShaderpackCompatibility.isOptiFineShaderPackActive();
        // Scissor is the fallback when the mask is wanted but stencil is unusable or a shader pack
        // is active. The box must be non-empty. Scissor clips to this axis-aligned bounding box
        // only, so curved edges and roll are not clipped exactly in this mode.
        boolean scissorClipEnabled = useStencilMask
                && (!stencilReady || optiFineShaderStencilRisk)
                && scissorMaxX > scissorMinX
                && scissorMaxY > scissorMinY;
        if (scissorClipEnabled) {
            guiGraphics.m_280588_(scissorMinX, scissorMinY, scissorMaxX, scissorMaxY);
        }
        // This outer push is balanced by the pop at the end of the finally block; the inertia and
        // perspective transforms below live on it.
        guiGraphics.m_280168_().m_85836_();
        boolean poseStackInertiaApplied = useSharedHudInertia && !manualViewportCoordinates;
        try {
            // Applied before the perspective warp, so the warp happens in the minimap's own space
            // and the inertia shift and roll are applied on top of it.
            if (poseStackInertiaApplied) {
                applyHudInertiaTransform(guiGraphics, screenCenterX, screenCenterY, renderInertiaOffsetX, renderInertiaOffsetY, inertiaRollDeg);
            }
            if (applyPerspective) {
                applyPerspectiveTransform(
                        guiGraphics,
                        viewportCenterX(drawViewport),
                        viewportCenterY(drawViewport),
                        clampedPerspectiveStrength,
                        perspectiveTopScale,
                        perspectiveBottomScale,
                        perspectiveXSkew,
                        perspectiveYSkew,
                        perspectiveTiltDeg,
                        perspectiveOffsetX,
                        perspectiveOffsetY
                );
            }
            // The mask is drawn after the transforms so the stencil shape follows the same
            // shifted, rolled and warped geometry as the content.
            if (useStencilMask) {
                beginStencilMask(guiGraphics, drawViewport, edgeArcPixels);
            }

            // Frame alpha is viewport opacity × 0.66 × frame opacity. For example, opacity 1.0
            // with frameOpacity 0.5 gives 0.33, which becomes alpha 84.
            int frameColor = withOpacity(0xFF06090C, drawViewport.opacity() * 0.66F * Mth.m_14036_(frameOpacity, 0.0F, 1.0F));
            // With viewport opacity 1.0 the background alpha is 0.8 × 255 = 204.
            int backColor = withOpacity(0xFF0F1318, drawViewport.opacity() * 0.80F);

            if (!debugShowTerrainOnly) {
                // With a non-zero arc, the background fills the rectangle extended by the arc and
                // the stencil trims it to the curved shape. Otherwise a plain viewport rectangle
                // is enough.
                if (useStencilMask && Math.abs(edgeArcPixels) >= 0.001F) {
                    drawStencilBackedBackground(guiGraphics, drawViewport, edgeArcPixels, backColor);
                } else {
                    guiGraphics.m_280509_(drawViewport.x(), drawViewport.y(), drawViewport.maxX(), drawViewport.maxY(), backColor);
                }
            }

            // The nested pose holds the heading rotation and terrain offset. It is popped before
            // the markers, which do their own rotation through the mapper.
            guiGraphics.m_280168_().m_85836_();
            int centerX = viewportCenterX(drawViewport);
            int centerY = viewportCenterY(drawViewport);
            if (rotateWithPlayer) {
                float pivotX = centerX;
                float pivotY = centerY;
                // The rotation is 180 − yaw degrees about the viewport centre. For example, yaw 90
                // rotates the terrain by 90 degrees, and yaw 180 leaves it unrotated.
                float headingRotationDeg = 180.0F - playerYawDeg;
                guiGraphics.m_280168_().m_85837_(pivotX, pivotY, 0.0D);
                guiGraphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(headingRotationDeg));
                guiGraphics.m_280168_().m_85837_(-pivotX, -pivotY, 0.0D);
            }
            // Pose operations apply to vertices in reverse order, so this offset moves the terrain
            // before the rotation. The offset therefore runs along the map's own axes and turns
            // with the map.
            guiGraphics.m_280168_().m_85837_(terrainOffsetX, terrainOffsetY, 0.0D);
            // The terrain square is at least as large as the bigger viewport side, so it covers
            // the viewport. For example, a 120x80 viewport with a 96 px source draws a 120 px
            // square from centre−60.
            int sourceSize = Math.max(Math.max(drawViewport.width(), drawViewport.height()), terrainSourceSizePixels);
            float drawX = centerX - sourceSize * 0.5F;
            float drawY = centerY - sourceSize * 0.5F;
            if (debugForceSolidTerrain) {
                guiGraphics.m_280509_((int) Math.floor(drawX), (int) Math.floor(drawY), (int) Math.ceil(drawX + sourceSize), (int) Math.ceil(drawY + sourceSize), 0xFF4E5A66);
            } else if (debugForceCheckerboardTerrain) {
                // The checkerboard uses 8 px cells coloured by cell parity. When sourceSize is not
                // a multiple of 8, the last row and column overrun it; for example, 100 ends at
                // 104.
                int drawXi = (int) Math.floor(drawX);
                int drawYi = (int) Math.floor(drawY);
                int step = 8;
                for (int y = 0; y < sourceSize; y += step) {
                    for (int x = 0; x < sourceSize; x += step) {
                        boolean dark = (((x / step) + (y / step)) & 1) == 0;
                        int color = dark ? 0xFF2D3742 : 0xFF566170;
                        guiGraphics.m_280509_(drawXi + x, drawYi + y, drawXi + x + step, drawYi + y + step, color);
                    }
                }
            } else if (hasTerrainTexture && terrainTextureId != null) {
                // Resolution is forced to at least 16. UVs run from 0 to sourceSize/texRes, so 128
                // px drawn from a 256 px texture samples its top-left half.
                int texRes = Math.max(16, terrainTextureResolution);
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                // Viewport opacity is applied through the colour multiplier's alpha and reset to
                // opaque right after, so later draws are not faded.
                guiGraphics.m_280246_(1.0F, 1.0F, 1.0F, Mth.m_14036_(drawViewport.opacity(), 0.0F, 1.0F));
                drawTexturedQuad(guiGraphics, terrainTextureId, drawX, drawY, sourceSize, sourceSize, texRes, texRes);
                guiGraphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
                RenderSystem.disableBlend();
            }
            guiGraphics.m_280168_().m_85849_();

            // Markers are drawn under the same inertia and perspective transform as the terrain.
            if (!debugShowOnlyFrontTexture && !debugShowTerrainOnly) {
                // Markers are still inside the stencil, so clamped markers and icons near the edge
                // are trimmed by the curved mask.
                drawMarkers(
                        guiGraphics,
                        drawViewport,
                        mapper,
                        markers,
                        markerOffsetX,
                        markerOffsetY,
                        rotateWithPlayer,
                        playerYawDeg,
                        clampMarkersToBounds,
                        markerScale,
                        markerOpacity,
                        useEntityIcons,
                        entityIconSize,
                        entityIconOpacity,
                        fallbackEntityMarkers,
                        partialTick
                );
            }

            // The stencil is ended before the frame, because the frame lies 2 px outside the
            // viewport and would otherwise be masked away.
            if (useStencilMask) {
                endStencilMask();
            }

            if (!debugShowOnlyFrontTexture && !debugShowTerrainOnly && frameEnabled) {
                drawFrameContour(guiGraphics, drawViewport, frameColor, edgeArcPixels);
            }
            if (!debugShowOnlyFrontTexture && !debugShowTerrainOnly && debugBounds) {
                drawRect(guiGraphics, drawViewport.x(), drawViewport.y(), drawViewport.width(), drawViewport.height(), 0xFF00FFFF);
            }
            // This is drawn after the nested pose was popped, so it shows the terrain square
            // without the heading rotation and terrain offset.
            if (debugDrawTerrainBounds) {
                drawRect(guiGraphics, (int) Math.floor(drawX), (int) Math.floor(drawY), sourceSize, sourceSize, 0xFF22CC66);
            }
            if (debugDrawFrameBounds && frameEnabled) {
                drawRect(guiGraphics, drawViewport.x() - 2, drawViewport.y() - 2, drawViewport.width() + 4, drawViewport.height() + 4, 0xFFFFC040);
            }
            if (debugDrawMarkerBounds) {
                drawRect(guiGraphics, drawViewport.x(), drawViewport.y(), drawViewport.width(), drawViewport.height(), 0xFF5E8DFF);
            }
            if (debugDrawMinimapMaskBounds) {
                drawRect(
                        guiGraphics,
                        drawViewport.x(),
                        drawViewport.y(),
                        drawViewport.width(),
                        drawViewport.height(),
                        0xFFB84DFF
                );
            }
            // This outlines the rectangle computed for the scissor, whether or not scissor
            // clipping is actually active.
            if (debugDrawScissorBounds) {
                drawRect(guiGraphics, scissorMinX, scissorMinY, Math.max(1, scissorMaxX - scissorMinX), Math.max(1, scissorMaxY - scissorMinY), 0xFFFF4D4D);
            }
            if (perspectiveDebugBounds && applyPerspective) {
                drawRect(guiGraphics, scissorMinX, scissorMinY, Math.max(1, scissorMaxX - scissorMinX), Math.max(1, scissorMaxY - scissorMinY), 0xFF41E6A0);
            }

            // A null trace disables recording. Otherwise the geometry chosen this frame is copied
            // into the trace for inspection.
            if (trace != null) {
                trace.poseStackInertiaApplied = poseStackInertiaApplied;
                trace.inertiaOffsetX = renderInertiaOffsetX;
                trace.inertiaOffsetY = renderInertiaOffsetY;
                trace.inertiaRollDeg = inertiaRollDeg;
                trace.baseViewportX = viewport.x();
                trace.baseViewportY = viewport.y();
                trace.baseViewportWidth = viewport.width();
                trace.baseViewportHeight = viewport.height();
                // With pose-stack inertia, the drawn position is only known as the transformed
                // bounding box, so the scissor box is reported. Otherwise the integer draw
                // viewport is reported.
                if (poseStackInertiaApplied) {
                    trace.finalViewportX = scissorMinX;
                    trace.finalViewportY = scissorMinY;
                    trace.finalViewportWidth = Math.max(1, scissorMaxX - scissorMinX);
                    trace.finalViewportHeight = Math.max(1, scissorMaxY - scissorMinY);
                } else {
                    trace.finalViewportX = drawViewport.x();
                    trace.finalViewportY = drawViewport.y();
                    trace.finalViewportWidth = drawViewport.width();
                    trace.finalViewportHeight = drawViewport.height();
                }
                trace.terrainDrawX = drawX;
                trace.terrainDrawY = drawY;
                trace.terrainDrawWidth = sourceSize;
                trace.terrainDrawHeight = sourceSize;
                trace.terrainSourceOffsetX = terrainOffsetX;
                trace.terrainSourceOffsetY = terrainOffsetY;
                trace.terrainCoverageWidth = sourceSize;
                trace.terrainCoverageHeight = sourceSize;
                trace.terrainRounded = false;
                trace.markerLayerBaseX = viewport.x();
                trace.markerLayerBaseY = viewport.y();
                trace.markerLayerFinalX = drawViewport.x();
                trace.markerLayerFinalY = drawViewport.y();
                trace.markerRounded = true;
                trace.frameDrawX = drawViewport.x() - 2;
                trace.frameDrawY = drawViewport.y() - 2;
                trace.frameDrawWidth = drawViewport.width() + 4;
                trace.frameDrawHeight = drawViewport.height() + 4;
                trace.frameEnabled = frameEnabled;
                trace.frameRounded = true;
                trace.scissorX = scissorMinX;
                trace.scissorY = scissorMinY;
                // Unlike the final viewport size above, which is floored at 1, the scissor size
                // can be reported as 0 when the box is empty.
                trace.scissorWidth = Math.max(0, scissorMaxX - scissorMinX);
                trace.scissorHeight = Math.max(0, scissorMaxY - scissorMinY);
                trace.scissorUsesFinalViewport = true;
                trace.terrainSourceU = 0;
                trace.terrainSourceV = 0;
                trace.terrainSourceRectW = sourceSize;
                trace.terrainSourceRectH = sourceSize;
                trace.terrainDestX = (int) Math.floor(drawX);
                trace.terrainDestY = (int) Math.floor(drawY);
                trace.terrainDestW = sourceSize;
                trace.terrainDestH = sourceSize;
                trace.perspectiveEnabled = perspectiveEnabled;
                trace.perspectiveStrength = clampedPerspectiveStrength;
                trace.perspectiveTopScale = perspectiveTopScale;
                trace.perspectiveBottomScale = perspectiveBottomScale;
                trace.perspectiveSkewX = perspectiveXSkew;
                trace.perspectiveSkewY = perspectiveYSkew;
                trace.perspectiveTiltDeg = perspectiveTiltDeg;
                trace.perspectiveOffsetX = perspectiveOffsetX;
                trace.perspectiveOffsetY = perspectiveOffsetY;
                trace.edgeArcTopBottom = edgeArcTopBottom;
                trace.perspectiveDebugBounds = perspectiveDebugBounds;
            }
        } finally {
            // This cleanup runs even when the body already ended the stencil; repeating it only
            // resets the same write mask and test flag. Scissor is disabled only if it was
            // enabled, and the pop matches the push made before the try.
            if (useStencilMask) {
                endStencilMask();
            }
            if (scissorClipEnabled) {
                guiGraphics.m_280618_();
            }
            guiGraphics.m_280168_().m_85849_();
        }
    }

    /**
     * Draws every non-player marker, then the player arrow at the viewport centre. For each
     * marker, the position is refreshed from the live entity when available and mapped to viewport
     * space. Markers outside the viewport are skipped or clamped to the edge. Each marker is drawn
     * as an atlas icon if one resolves, otherwise as a coloured fallback shape.
     */
    private void drawMarkers(
            GuiGraphics guiGraphics,
            NanoMinimapViewport viewport,
            NanoMinimapCoordinateMapper mapper,
            List<NanoMinimapMarker> markers,
            double fractionalOffsetX,
            double fractionalOffsetY,
            boolean rotateWithPlayer,
            float playerYawDeg,
            boolean clampMarkersToBounds,
            float markerScale,
            float markerOpacity,
            boolean useEntityIcons,
            int entityIconSize,
            float entityIconOpacity,
            boolean fallbackEntityMarkers,
            float partialTick
    ) {
        // The player marker uses the exact centre as a double, while terrain uses the integer
        // centre from viewportCenterX.
        double cx = viewport.x() + viewport.width() / 2.0D;
        double cy = viewport.y() + viewport.height() / 2.0D;
        // Scale is kept in 0.25..4. Both opacities are floored at 0.05, so markers stay faintly
        // visible even at viewport opacity 0. Icon size is kept in 8..16 px.
        float scale = Mth.m_14036_(markerScale, 0.25F, 4.0F);
        float opacity = Mth.m_14036_(markerOpacity * viewport.opacity(), 0.05F, 1.0F);
        float iconOpacity = Mth.m_14036_(entityIconOpacity * viewport.opacity(), 0.05F, 1.0F);
        int iconDrawSize = Mth.m_14045_(entityIconSize, 8, 16);
        NanoMinimapEntityIconAtlas iconAtlas = this.entityIconRegistry.atlas();
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft != null ? minecraft.f_91073_ : null;
        // These are defaults used when the list has no PLAYER marker. If several are present, the
        // last one wins.
        float playerYaw = playerYawDeg;
        int playerColor = 0x7EF7FF;
        // These two points are reused for every marker, so the mapper writes into them instead of
        // allocating per marker.
        NanoMinimapCoordinateMapper.MutablePoint markerPoint = new NanoMinimapCoordinateMapper.MutablePoint();
        NanoMinimapCoordinateMapper.MutablePoint clampedPoint = new NanoMinimapCoordinateMapper.MutablePoint();
        boolean blendEnabledForIcons = false;

        for (NanoMinimapMarker marker : markers) {
            // The player marker is never mapped. It only supplies the arrow's yaw and colour.
            if (marker.type() == NanoMinimapMarker.Type.PLAYER) {
                playerYaw = marker.yawDeg();
                playerColor = marker.rgbColor();
                continue;
            }

            double worldX = marker.worldX();
            double worldZ = marker.worldZ();
            ResourceLocation markerEntityTypeId = marker.entityTypeId();
            float markerAlpha = Mth.m_14036_(marker.opacityMultiplier(), 0.0F, 1.0F);
            // When the entity is found and passes its m_6084_ check, its position is interpolated
            // between the previous and current tick. For example, old x 10, new x 11 and
            // partialTick 0.25 gives 10.25. Otherwise the marker's stored coordinates are used.
            if (marker.entityId() >= 0 && level != null) {
                Entity entity = level.m_6815_(marker.entityId());
                if (entity != null && entity.m_6084_()) {
                    worldX = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
                    worldZ = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());
                }
            }
            // Markers whose own opacity is effectively zero are dropped before any mapping or
            // drawing.
            if (markerAlpha <= 0.001F) {
                continue;
            }

            // Mapping uses the playerYawDeg parameter, not the yaw taken from a PLAYER marker;
            // that yaw only steers the arrow.
            mapper.worldToViewport(
                    worldX,
                    worldZ,
                    fractionalOffsetX,
                    fractionalOffsetY,
                    rotateWithPlayer,
                    playerYawDeg,
                    markerPoint
            );
            boolean inside = mapper.isInsideViewport(markerPoint.x, markerPoint.y);
            // Outside markers are kept only when clamping is on. They are then pulled to the edge
            // inset by MARKER_EDGE_PADDING.
            if (!inside && !clampMarkersToBounds) {
                continue;
            }
            double drawLocalX;
            double drawLocalY;
            if (inside) {
                drawLocalX = markerPoint.x;
                drawLocalY = markerPoint.y;
            } else {
                mapper.clampToViewport(markerPoint.x, markerPoint.y, MARKER_EDGE_PADDING, clampedPoint);
                drawLocalX = clampedPoint.x;
                drawLocalY = clampedPoint.y;
            }
            // The mapper works in viewport-local coordinates, so the viewport origin is added to
            // get screen positions.
            double sx = viewport.x() + drawLocalX;
            double sy = viewport.y() + drawLocalY;
            boolean renderedIcon = false;

            if (useEntityIcons && markerEntityTypeId != null) {
                NanoMinimapEntityIcon icon = iconAtlas.resolve(markerEntityTypeId);
                if (icon != null) {
                    // Blending is switched on once, at the first icon, and switched off after the
                    // loop. Frames with no icons never touch blend state here.
                    if (!blendEnabledForIcons) {
                        RenderSystem.enableBlend();
                        RenderSystem.defaultBlendFunc();
                        blendEnabledForIcons = true;
                    }
                    int argb = withOpacity(0xFFFFFFFF, iconOpacity * markerAlpha);
                    drawEntityIcon(
                            guiGraphics,
                            iconAtlas,
                            icon,
                            sx,
                            sy,
                            iconDrawSize,
                            argb
                    );
                    // The highlight opacity is read from config for each marked icon. If it is
                    // effectively zero, the loop moves to the next marker, which also skips the
                    // fallback shape for this one.
                    if (marker.type() == NanoMinimapMarker.Type.MARKED_ENTITY) {
                        float markedHighlightOpacity = (float) Mth.m_14008_(NanoMinimapClientConfig.minimapMarkedHighlightOpacity(), 0.0, 1.0);
                        if (markedHighlightOpacity <= 0.001F) {
                            renderedIcon = true;
                            continue;
                        }
                        int frameArgb = withOpacity(MARKED_ENTITY_HIGHLIGHT_RGB, markedHighlightOpacity);
                        drawMarkedIconFrame(guiGraphics, sx, sy, iconDrawSize, frameArgb);
                    }
                    renderedIcon = true;
                }
            }

            // The fallback is used when icons are off, the marker has no entity type, or the atlas
            // has no icon for it. The marker's RGB is combined with the clamped opacity.
            if (!renderedIcon && fallbackEntityMarkers) {
                int argb = withOpacity(0xFF000000 | (marker.rgbColor() & 0xFFFFFF), opacity * markerAlpha);
                drawEntityMarker(guiGraphics, marker.type(), sx, sy, argb, scale, !inside && clampMarkersToBounds);
            }
        }
        // This resets blend and the colour multiplier only if icons changed them; drawEntityIcon
        // already resets the colour after each icon.
        if (blendEnabledForIcons) {
            RenderSystem.disableBlend();
            guiGraphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        }
        // The player arrow is drawn last, so it sits on top of every other marker.
        drawPlayerMarker(guiGraphics, cx, cy, rotateWithPlayer, playerYaw, playerColor, opacity, scale);
    }

    /*
     * Enables the stencil buffer on the main render target if it is not enabled yet.
     */
    private static void ensureStencilAvailable() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null) {
            return;
        }
        // Stencil is only switched on, never off, so the change persists on the main render target
        // for later frames.
        if (minecraft.m_91385_() != null && !minecraft.m_91385_().isStencilEnabled()) {
            minecraft.m_91385_().enableStencil();
        }
    }

    /**
     * Clears stencil to 0, then draws the mask shape with colour writes off so it only sets
     * stencil to 1 where it covers. After that it stops stencil writes and lets later fragments
     * pass only where stencil equals 1. The mask must be drawn under the same pose as the content
     * for the two to line up.
     */
    private static void beginStencilMask(GuiGraphics guiGraphics, NanoMinimapViewport viewport, float edgeArcPixels) {
        RenderSystem.clearStencil(0);
        RenderSystem.clear(GL11.GL_STENCIL_BUFFER_BIT, false);

        GL11.glEnable(GL11.GL_STENCIL_TEST);
        GL11.glStencilMask(0xFF);
        GL11.glStencilFunc(GL11.GL_ALWAYS, 1, 0xFF);
        // REPLACE on the final argument writes the reference value 1 wherever a mask fragment
        // passes both stencil and depth tests.
        GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE);

        // Colour writes are disabled so the white mask fill affects only stencil and stays
        // invisible.
        RenderSystem.colorMask(false, false, false, false);
        drawCurvedMaskFill(guiGraphics, viewport, edgeArcPixels);
        RenderSystem.colorMask(true, true, true, true);

        GL11.glStencilMask(0x00);
        GL11.glStencilFunc(GL11.GL_EQUAL, 1, 0xFF);
        GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
    }

    /**
     * The write mask is restored to 0xFF before the test is disabled, because stencil clears
     * honour the write mask and would otherwise leave old values in place.
     */
    private static void endStencilMask() {
        GL11.glStencilMask(0xFF);
        GL11.glDisable(GL11.GL_STENCIL_TEST);
    }

    /**
     * Chooses a shape by marker type, sized from scale. For example, scale 1.5 gives half 3, a
     * target diamond of radius round(4.5) = 5 and a nearby diamond of radius 3. Clamped markers
     * get a 3x3 near-white square on top to show they are pinned to the edge.
     */
    private void drawEntityMarker(
            GuiGraphics guiGraphics,
            NanoMinimapMarker.Type type,
            double x,
            double y,
            int argb,
            float scale,
            boolean clamped
    ) {
        int cxi = (int) Math.round(x);
        int cyi = (int) Math.round(y);
        int half = Math.max(1, Math.round(2.0F * scale));

        switch (type) {
            case TARGET -> drawDiamond(guiGraphics, cxi, cyi, Math.max(2, Math.round(3.0F * scale)), argb);
            case MARKED_ENTITY -> drawMarkedFallbackMarker(guiGraphics, cxi, cyi, half, argb);
            case NEARBY_ENTITY -> drawDiamond(guiGraphics, cxi, cyi, Math.max(1, Math.round(2.0F * scale)), argb);
            // Any other type, including ones added later, falls back to a 3x3 square centred on
            // the point.
            default -> guiGraphics.m_280509_(cxi - 1, cyi - 1, cxi + 2, cyi + 2, argb);
        }

        if (clamped) {
            int clampedColor = 0xE0FFFFFF;
            guiGraphics.m_280509_(cxi - 1, cyi - 1, cxi + 2, cyi + 2, clampedColor);
        }
    }

    /**
     * Draws the icon as a square centred on the point. Only the alpha byte of argb is used, passed
     * as the colour multiplier's alpha, so icons keep their texture colours. The multiplier is
     * reset to opaque afterwards.
     */
    private void drawEntityIcon(
            GuiGraphics guiGraphics,
            NanoMinimapEntityIconAtlas atlas,
            NanoMinimapEntityIcon icon,
            double x,
            double y,
            int drawSize,
            int argb
    ) {
        float drawX = (float) (x - drawSize / 2.0D);
        float drawY = (float) (y - drawSize / 2.0D);
        float a = ((argb >>> 24) & 0xFF) / 255.0F;
        guiGraphics.m_280246_(1.0F, 1.0F, 1.0F, a);
        drawTexturedSubQuad(
                guiGraphics,
                atlas.textureId(),
                drawX,
                drawY,
                drawSize,
                drawSize,
                icon.u(),
                icon.v(),
                icon.width(),
                icon.height(),
                atlas.textureWidth(),
                atlas.textureHeight()
        );
        guiGraphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * The ring sits one pixel outside the icon on every side. For example, a 12 px icon at (50,40)
     * gets a frame spanning x 43..57.
     */
    private void drawMarkedIconFrame(GuiGraphics guiGraphics, double centerX, double centerY, int iconDrawSize, int frameArgb) {
        float half = iconDrawSize / 2.0F;
        float left = (float) centerX - half - 1.0F;
        float top = (float) centerY - half - 1.0F;
        float right = left + iconDrawSize + 2.0F;
        float bottom = top + iconDrawSize + 2.0F;
        drawRectRingFloat(guiGraphics, left, top, right, bottom, MARKED_ICON_FRAME_WIDTH_SCALE, frameArgb);
    }

    /**
     * Draws a filled square of side 2×half+1 and, if the configured highlight opacity is above
     * zero, a thinner ring half a pixel outside it.
     */
    private void drawMarkedFallbackMarker(GuiGraphics guiGraphics, int cxi, int cyi, int half, int argb) {
        guiGraphics.m_280509_(cxi - half, cyi - half, cxi + half + 1, cyi + half + 1, argb);
        float markedHighlightOpacity = (float) Mth.m_14008_(NanoMinimapClientConfig.minimapMarkedHighlightOpacity(), 0.0, 1.0);
        if (markedHighlightOpacity <= 0.001F) {
            return;
        }
        int frameArgb = withOpacity(MARKED_ENTITY_HIGHLIGHT_RGB, markedHighlightOpacity);
        float left = cxi - half - 0.5F;
        float top = cyi - half - 0.5F;
        float right = cxi + half + 1.5F;
        float bottom = cyi + half + 1.5F;
        drawRectRingFloat(guiGraphics, left, top, right, bottom, MARKED_ICON_FRAME_WIDTH_SCALE * 0.85F, frameArgb);
    }

    /**
     * Draws a square core and a line pointing along the facing direction. When the map rotates
     * with the player, the line always points up. Otherwise it uses (−sin yaw, cos yaw): yaw 0
     * points down and yaw 90 points left. Its length is max(5, round(8 × scale)), which is 8 at
     * scale 1.
     */
    private void drawPlayerMarker(
            GuiGraphics guiGraphics,
            double cx,
            double cy,
            boolean rotateWithPlayer,
            float playerYawDeg,
            int rgbColor,
            float opacity,
            float markerScale
    ) {
        int argb = withOpacity(0xFF000000 | (rgbColor & 0xFFFFFF), opacity);
        int coreHalf = Math.max(1, Math.round(markerScale));
        int cxi = (int) Math.round(cx);
        int cyi = (int) Math.round(cy);
        guiGraphics.m_280509_(cxi - coreHalf, cyi - coreHalf, cxi + coreHalf + 1, cyi + coreHalf + 1, argb);

        float dx;
        float dy;
        if (rotateWithPlayer) {
            dx = 0.0F;
            dy = -1.0F;
        } else {
            float rad = playerYawDeg * ((float) Math.PI / 180.0F);
            dx = -Mth.m_14031_(rad);
            dy = Mth.m_14089_(rad);
        }

        int length = Math.max(5, Math.round(8.0F * markerScale));
        int tipX = cxi + Math.round(dx * length);
        int tipY = cyi + Math.round(dy * length);
        drawLine(guiGraphics, cxi, cyi, tipX, tipY, argb);
    }

    /**
     * Stacks one-pixel rows whose half-width shrinks with distance from the centre row. For
     * example, radius 2 gives rows of width 1, 3, 5, 3 and 1.
     */
    private void drawDiamond(GuiGraphics guiGraphics, int cx, int cy, int radius, int color) {
        for (int row = -radius; row <= radius; row++) {
            int span = radius - Math.abs(row);
            guiGraphics.m_280509_(cx - span, cy + row, cx + span + 1, cy + row + 1, color);
        }
    }

    /*
     * Bresenham line drawn as one-pixel fills.
     */
    private void drawLine(GuiGraphics guiGraphics, int x0, int y0, int x1, int y1, int argb) {
        // The error term balances steps in x and y. Both endpoints are plotted, and the loop ends
        // exactly on (x1,y1) because each step moves toward it.
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;
        int x = x0;
        int y = y0;

        while (true) {
            guiGraphics.m_280509_(x, y, x + 1, y + 1, argb);
            if (x == x1 && y == y1) {
                break;
            }
            int e2 = err << 1;
            if (e2 > -dy) {
                err -= dy;
                x += sx;
            }
            if (e2 < dx) {
                err += dx;
                y += sy;
            }
        }
    }

    /**
     * Keeps the RGB bits and replaces alpha with opacity × 255, rounded and clamped. For example,
     * 0.5 becomes 128.
     */
    private int withOpacity(int argbColor, float opacity) {
        int alpha = Mth.m_14045_(Math.round(Mth.m_14036_(opacity, 0.0F, 1.0F) * 255.0F), 0, 255);
        return (alpha << 24) | (argbColor & 0x00FFFFFF);
    }

    /**
     * Near-zero inertia returns early without touching the pose. Otherwise it shifts by the offset
     * and rolls about the screen centre, not the minimap centre, so the whole HUD sways as one.
     */
    private static void applyHudInertiaTransform(
            GuiGraphics guiGraphics,
            int screenCenterX,
            int screenCenterY,
            float offsetX,
            float offsetY,
            float rollDeg
    ) {
        if (Math.abs(offsetX) < 0.001F && Math.abs(offsetY) < 0.001F && Math.abs(rollDeg) < 0.001F) {
            return;
        }
        guiGraphics.m_280168_().m_252880_(screenCenterX + offsetX, screenCenterY + offsetY, 0.0F);
        guiGraphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(rollDeg));
        guiGraphics.m_280168_().m_252880_(-screenCenterX, -screenCenterY, 0.0F);
    }

    /**
     * Builds an affine warp about the viewport centre plus an offset. Horizontal scale goes from 1
     * toward the mean of the top and bottom scales as strength rises. The top/bottom difference
     * adds to the x skew. No projective term is set. For example, top 0.8, bottom 1.2, skew 0 and
     * strength 1 give scaleX 1.0 and an x skew of 0.3.
     */
    private static void applyPerspectiveTransform(
            GuiGraphics guiGraphics,
            int pivotX,
            int pivotY,
            float strength,
            float topScale,
            float bottomScale,
            float skewX,
            float skewY,
            float tiltDeg,
            int offsetX,
            int offsetY
    ) {
        float avgScaleX = (topScale + bottomScale) * 0.5F;
        float scaleX = Mth.m_14179_(strength, 1.0F, avgScaleX);
        float topBottomSkew = (bottomScale - topScale) * 0.75F;
        float effectiveSkewX = (skewX + topBottomSkew) * strength;
        float effectiveSkewY = skewY * strength;
        float effectiveTilt = tiltDeg * strength;

        guiGraphics.m_280168_().m_252880_(pivotX + offsetX, pivotY + offsetY, 0.0F);

        // The tilt is applied before the affine part, so skew and scale happen in the tilted
        // frame.
        if (Math.abs(effectiveTilt) > 0.0001F) {
            guiGraphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(effectiveTilt));
        }

        // Only the 2x2 in-plane block is set: the diagonal holds scaleX and 1, and the
        // off-diagonals hold the two skews. z and translation stay identity.
        Matrix4f affine = new Matrix4f().identity();
        affine.m00(scaleX);
        affine.m01(effectiveSkewX);
        affine.m10(effectiveSkewY);
        affine.m11(1.0F);
        guiGraphics.m_280168_().m_252931_(affine);

        guiGraphics.m_280168_().m_252880_(-pivotX, -pivotY, 0.0F);
    }

    /**
     * Draws a textured quad using the current pose matrix, so every pushed transform applies. UVs
     * start at 0,0 and span width/texWidth by height/texHeight. Vertices go bottom-left,
     * bottom-right, top-right, top-left.
     */
    private static void drawTexturedQuad(
            GuiGraphics guiGraphics,
            ResourceLocation textureId,
            float x,
            float y,
            int width,
            int height,
            int texWidth,
            int texHeight
    ) {
        float u0 = 0.0F;
        float v0 = 0.0F;
        float u1 = width / (float) texWidth;
        float v1 = height / (float) texHeight;

        Matrix4f matrix = guiGraphics.m_280168_().m_85850_().m_252922_();

        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, textureId);

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        buffer.m_252986_(matrix, x, y + height, 0.0F).m_7421_(u0, v1).m_5752_();
        buffer.m_252986_(matrix, x + width, y + height, 0.0F).m_7421_(u1, v1).m_5752_();
        buffer.m_252986_(matrix, x + width, y, 0.0F).m_7421_(u1, v0).m_5752_();
        buffer.m_252986_(matrix, x, y, 0.0F).m_7421_(u0, v0).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    /**
     * Maps a source rectangle in pixels to UVs. For example, a 16x16 icon at (16,0) in a 64x64
     * atlas gives u 0.25..0.5 and v 0..0.25.
     */
    private static void drawTexturedSubQuad(
            GuiGraphics guiGraphics,
            ResourceLocation textureId,
            float x,
            float y,
            int width,
            int height,
            int srcX,
            int srcY,
            int srcWidth,
            int srcHeight,
            int texWidth,
            int texHeight
    ) {
        float u0 = srcX / (float) texWidth;
        float v0 = srcY / (float) texHeight;
        float u1 = (srcX + srcWidth) / (float) texWidth;
        float v1 = (srcY + srcHeight) / (float) texHeight;

        Matrix4f matrix = guiGraphics.m_280168_().m_85850_().m_252922_();

        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, textureId);

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        buffer.m_252986_(matrix, x, y + height, 0.0F).m_7421_(u0, v1).m_5752_();
        buffer.m_252986_(matrix, x + width, y + height, 0.0F).m_7421_(u1, v1).m_5752_();
        buffer.m_252986_(matrix, x + width, y, 0.0F).m_7421_(u1, v0).m_5752_();
        buffer.m_252986_(matrix, x, y, 0.0F).m_7421_(u0, v0).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    /**
     * Only clears the registry; the next render call reloads it through ensureLoaded.
     */
    public void onResourceReload() {
        this.entityIconRegistry.invalidate();
    }

    /**
     * Integer division rounds the centre down; a width of 121 puts it at x + 60.
     */
    private static int viewportCenterX(NanoMinimapViewport viewport) {
        return viewport.x() + viewport.width() / 2;
    }

    private static int viewportCenterY(NanoMinimapViewport viewport) {
        return viewport.y() + viewport.height() / 2;
    }

    /**
     * Draws a 2 px border around the viewport. With no arc it uses four rectangles. With an arc,
     * each column gets top and bottom strips shifted by the same parabola as the mask. Columns in
     * the 2 px side margins copy the nearest edge column's offset. The side bars then run between
     * the end columns' top and bottom heights.
     */
    private static void drawFrameContour(GuiGraphics guiGraphics, NanoMinimapViewport viewport, int frameColor, float edgeArcPixels) {
        int innerX0 = viewport.x();
        int innerX1 = viewport.maxX();
        int innerY0 = viewport.y();
        int innerY1 = viewport.maxY();
        int outerX0 = innerX0 - 2;
        int outerX1 = innerX1 + 2;
        int outerY0 = innerY0 - 2;
        int outerY1 = innerY1 + 2;
        float clampedArc = clampMaskArcPixels(edgeArcPixels, viewport.height());

        if (Math.abs(clampedArc) < 0.001F) {
            guiGraphics.m_280509_(outerX0, outerY0, outerX1, innerY0, frameColor);
            guiGraphics.m_280509_(outerX0, innerY1, outerX1, outerY1, frameColor);
            guiGraphics.m_280509_(outerX0, innerY0, innerX0, innerY1, frameColor);
            guiGraphics.m_280509_(innerX1, innerY0, outerX1, innerY1, frameColor);
            return;
        }

        for (int x = outerX0; x < outerX1; x++) {
            int innerSampleX = Mth.m_14045_(x, innerX0, innerX1 - 1);
            float profile = edgeProfile(innerX0, innerX1, innerSampleX);
            int innerTop = Math.round(innerY0 + clampedArc * profile);
            int innerBottom = Math.round(innerY1 + clampedArc * profile);
            int outerTop = innerTop - 2;
            int outerBottom = innerBottom + 2;
            guiGraphics.m_280509_(x, outerTop, x + 1, innerTop, frameColor);
            guiGraphics.m_280509_(x, innerBottom, x + 1, outerBottom, frameColor);
        }

        int leftTop = Math.round(innerY0 + clampedArc * edgeProfile(innerX0, innerX1, innerX0));
        int leftBottom = Math.round(innerY1 + clampedArc * edgeProfile(innerX0, innerX1, innerX0));
        int rightTop = Math.round(innerY0 + clampedArc * edgeProfile(innerX0, innerX1, innerX1 - 1));
        int rightBottom = Math.round(innerY1 + clampedArc * edgeProfile(innerX0, innerX1, innerX1 - 1));
        guiGraphics.m_280509_(outerX0, leftTop, innerX0, leftBottom, frameColor);
        guiGraphics.m_280509_(innerX1, rightTop, outerX1, rightBottom, frameColor);
    }

    /**
     * Fills the mask shape as one-pixel column quads. Top and bottom of each column are both
     * shifted by arc × profile, so the band bends as a whole. A positive arc pushes the middle
     * down: with arc 10, the middle column moves 10 px and the end columns stay put.
     */
    private static void drawCurvedMaskFill(GuiGraphics guiGraphics, NanoMinimapViewport viewport, float edgeArcPixels) {
        int x0 = viewport.x();
        int x1 = viewport.maxX();
        int y0 = viewport.y();
        int y1 = viewport.maxY();
        float clampedArc = clampMaskArcPixels(edgeArcPixels, viewport.height());

        if (Math.abs(clampedArc) < 0.001F) {
            guiGraphics.m_280509_(x0, y0, x1, y1, 0xFFFFFFFF);
            return;
        }

        Matrix4f matrix = guiGraphics.m_280168_().m_85850_().m_252922_();
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        for (int x = x0; x < x1; x++) {
            float profile = edgeProfile(x0, x1, x);
            float top = y0 + clampedArc * profile;
            float bottom = y1 + clampedArc * profile;
            // This guard keeps each column at least one pixel tall, so no column is left out of
            // the mask.
            if (bottom <= top) {
                bottom = top + 1.0F;
            }
            buffer.m_252986_(matrix, x, bottom, 0.0F).m_85950_(1.0F, 1.0F, 1.0F, 1.0F).m_5752_();
            buffer.m_252986_(matrix, x + 1.0F, bottom, 0.0F).m_85950_(1.0F, 1.0F, 1.0F, 1.0F).m_5752_();
            buffer.m_252986_(matrix, x + 1.0F, top, 0.0F).m_85950_(1.0F, 1.0F, 1.0F, 1.0F).m_5752_();
            buffer.m_252986_(matrix, x, top, 0.0F).m_85950_(1.0F, 1.0F, 1.0F, 1.0F).m_5752_();
        }
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    /**
     * Fills the union of all shifted columns, extending only in the direction the arc moves. The
     * stencil then trims this rectangle to the curved band.
     */
    private static void drawStencilBackedBackground(
            GuiGraphics guiGraphics,
            NanoMinimapViewport viewport,
            float edgeArcPixels,
            int argb
    ) {
        float clampedArc = clampMaskArcPixels(edgeArcPixels, viewport.height());
        int fillTop = (int) Math.floor(viewport.y() + Math.min(0.0F, clampedArc));
        int fillBottom = (int) Math.ceil(viewport.maxY() + Math.max(0.0F, clampedArc));
        guiGraphics.m_280509_(viewport.x(), fillTop, viewport.maxX(), fillBottom, argb);
    }

    /**
     * Returns a parabola 1 − nx², where nx runs from −1 to 1 across the columns. For x0 = 0 and x1
     * = 101, it is 0 at x = 0, 0.75 at x = 25 and 1 at x = 50. Columns beyond the ends clamp to 0.
     */
    private static float edgeProfile(int x0, int x1, int x) {
        float width = Math.max(1.0F, (x1 - x0 - 1.0F));
        float nx = ((x - x0) / width * 2.0F) - 1.0F;
        float p = 1.0F - nx * nx;
        return Math.max(0.0F, p);
    }

    /**
     * The setting is clamped to −1..1 and scaled by max(0, 0.42 × height − 2). For example, height
     * 100 gives a maximum of 40, so a setting of 0.5 gives 20 px.
     */
    private static float computeEdgeArcPixels(NanoMinimapViewport viewport, float edgeArcTopBottom) {
        float clamped = Mth.m_14036_(edgeArcTopBottom, -1.0F, 1.0F);
        float maxArc = Math.max(0.0F, viewport.height() * 0.42F - 2.0F);
        return clamped * maxArc;
    }

    private static float clampMaskArcPixels(float arcPixels, int viewportHeight) {
        // The limit 0.45 × height − 1 is always larger than the 0.42 × height − 2 used above, so
        // arcs from computeEdgeArcPixels pass through unchanged.
        float max = Math.max(0.0F, viewportHeight * 0.45F - 1.0F);
        return Mth.m_14036_(arcPixels, -max, max);
    }

    private static void drawRectRingFloat(
            GuiGraphics guiGraphics,
            float left,
            float top,
            float right,
            float bottom,
            float thickness,
            int argb
    ) {
        // Thickness is floored at 0.5 px. The top and bottom strips span the full width and the
        // side strips fill between them, so corners are not drawn twice.
        float t = Math.max(0.5F, thickness);
        drawSolidQuadFloat(guiGraphics, left, top, right, top + t, argb);
        drawSolidQuadFloat(guiGraphics, left, bottom - t, right, bottom, argb);
        drawSolidQuadFloat(guiGraphics, left, top + t, left + t, bottom - t, argb);
        drawSolidQuadFloat(guiGraphics, right - t, top + t, right, bottom - t, argb);
    }

    private static void drawSolidQuadFloat(GuiGraphics guiGraphics, float x0, float y0, float x1, float y1, int argb) {
        // Empty or inverted quads are skipped, which can happen when the thickness exceeds half
        // the ring's size.
        if (x1 <= x0 || y1 <= y0) {
            return;
        }
        float a = ((argb >>> 24) & 0xFF) / 255.0F;
        float r = ((argb >>> 16) & 0xFF) / 255.0F;
        float g = ((argb >>> 8) & 0xFF) / 255.0F;
        float b = (argb & 0xFF) / 255.0F;
        Matrix4f matrix = guiGraphics.m_280168_().m_85850_().m_252922_();
        RenderSystem.setShader(GameRenderer::m_172811_);
        // The colour multiplier is reset to white so a tint left by the icon path does not alter
        // these vertex colours.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        buffer.m_252986_(matrix, x0, y1, 0.0F).m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, x1, y1, 0.0F).m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, x1, y0, 0.0F).m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, x0, y0, 0.0F).m_85950_(r, g, b, a).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    /**
     * Draws a one-pixel outline; a zero or negative width or height is treated as 1.
     */
    private static void drawRect(GuiGraphics guiGraphics, int x, int y, int width, int height, int color) {
        int maxX = x + Math.max(1, width);
        int maxY = y + Math.max(1, height);
        guiGraphics.m_280509_(x, y, maxX, y + 1, color);
        guiGraphics.m_280509_(x, maxY - 1, maxX, maxY, color);
        guiGraphics.m_280509_(x, y, x + 1, maxY, color);
        guiGraphics.m_280509_(maxX - 1, y, maxX, maxY, color);
    }
}
