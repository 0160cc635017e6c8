/*
 * Holds one frame's worth of minimap render geometry and debug switches in public mutable fields,
 * with no logic except reset and text formatting. reset returns every field to a neutral value.
 * briefLines renders a subset as eight fixed-format lines. Fields not named in briefLines are kept
 * only in the object: screen size, the inertia and rotation mode flags, coverage size, rounding
 * flags, marker base position, frame enabled flag, and the terrain source and destination
 * rectangle.
 */
package io.github.zenritor.crysismod.client.minimap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class NanoMinimapRenderTrace {
    /**
     * Frame counter and partial tick identify which frame the values below describe.
     */
    public long frameIndex;
    public float partialTick;
    public int screenWidth;
    public int screenHeight;
    /**
     * minimapScale is the one general value whose neutral state is 1, not 0; see reset.
     */
    public double minimapScale;
    public double blocksPerPixel;
    public boolean minimapUseHudInertia;
    public boolean rotateWithPlayer;

    /**
     * Inertia as a screen offset plus a roll in degrees, and whether it was applied through the
     * pose stack.
     */
    public boolean poseStackInertiaApplied;
    public float inertiaOffsetX;
    public float inertiaOffsetY;
    public float inertiaRollDeg;

    /**
     * Base viewport is the position before HUD motion and final viewport is the position after it;
     * both are printed together so the shift can be read directly.
     */
    public int baseViewportX;
    public int baseViewportY;
    public int baseViewportWidth;
    public int baseViewportHeight;
    public int finalViewportX;
    public int finalViewportY;
    public int finalViewportWidth;
    public int finalViewportHeight;

    /**
     * Terrain draw origin is kept in floats, unlike the other layers, so sub-pixel drift shows in
     * the delta line of briefLines.
     */
    public float terrainDrawX;
    public float terrainDrawY;
    public int terrainDrawWidth;
    public int terrainDrawHeight;
    /**
     * Offset into the terrain source, in doubles, printed to three decimals.
     */
    public double terrainSourceOffsetX;
    public double terrainSourceOffsetY;
    public int terrainCoverageWidth;
    public int terrainCoverageHeight;
    public boolean terrainRounded;

    /**
     * Marker layer positions before and after motion; only the final pair is printed.
     */
    public int markerLayerBaseX;
    public int markerLayerBaseY;
    public int markerLayerFinalX;
    public int markerLayerFinalY;
    public boolean markerRounded;

    /**
     * Frame overlay rectangle; its origin is compared with the terrain origin in briefLines.
     */
    public int frameDrawX;
    public int frameDrawY;
    public int frameDrawWidth;
    public int frameDrawHeight;
    public boolean frameEnabled;
    public boolean frameRounded;

    /**
     * Scissor rectangle plus whether it was taken from the final viewport rather than the base
     * one.
     */
    public int scissorX;
    public int scissorY;
    public int scissorWidth;
    public int scissorHeight;
    public boolean scissorUsesFinalViewport;

    /**
     * Terrain source rectangle in texture units and its destination on screen.
     */
    public int terrainSourceU;
    public int terrainSourceV;
    public int terrainSourceRectW;
    public int terrainSourceRectH;
    public int terrainDestX;
    public int terrainDestY;
    public int terrainDestW;
    public int terrainDestH;

    /**
     * Debug switches are recorded so a trace shows which freezes or overrides were active for the
     * frame.
     */
    public boolean debugFreezeHudInertia;
    public boolean debugFreezeMapWorldMovement;
    public boolean debugFreezeTerrainSourceOffset;
    public boolean debugDisablePoseStackInMinimap;
    public boolean debugForceManualViewportCoordinates;

    public boolean perspectiveEnabled;
    public float perspectiveStrength;
    public float perspectiveTopScale;
    public float perspectiveBottomScale;
    public float perspectiveSkewX;
    public float perspectiveSkewY;
    public float perspectiveTiltDeg;
    /**
     * Perspective offsets are ints here, while the transform takes them as floats.
     */
    public int perspectiveOffsetX;
    public int perspectiveOffsetY;
    public float edgeArcTopBottom;
    public boolean perspectiveDebugBounds;

    /**
     * Every field goes to 0 or false except minimapScale, perspectiveTopScale and
     * perspectiveBottomScale, which go to 1 because they are multipliers and 1 means no scaling. A
     * field added to the class but not listed here keeps its value from the previous frame.
     */
    public void reset() {
        frameIndex = 0L;
        partialTick = 0.0F;
        screenWidth = 0;
        screenHeight = 0;
        minimapScale = 1.0D;
        blocksPerPixel = 0.0D;
        minimapUseHudInertia = false;
        rotateWithPlayer = false;

        poseStackInertiaApplied = false;
        inertiaOffsetX = 0.0F;
        inertiaOffsetY = 0.0F;
        inertiaRollDeg = 0.0F;

        baseViewportX = 0;
        baseViewportY = 0;
        baseViewportWidth = 0;
        baseViewportHeight = 0;
        finalViewportX = 0;
        finalViewportY = 0;
        finalViewportWidth = 0;
        finalViewportHeight = 0;

        terrainDrawX = 0.0F;
        terrainDrawY = 0.0F;
        terrainDrawWidth = 0;
        terrainDrawHeight = 0;
        terrainSourceOffsetX = 0.0D;
        terrainSourceOffsetY = 0.0D;
        terrainCoverageWidth = 0;
        terrainCoverageHeight = 0;
        terrainRounded = false;

        markerLayerBaseX = 0;
        markerLayerBaseY = 0;
        markerLayerFinalX = 0;
        markerLayerFinalY = 0;
        markerRounded = false;

        frameDrawX = 0;
        frameDrawY = 0;
        frameDrawWidth = 0;
        frameDrawHeight = 0;
        frameEnabled = false;
        frameRounded = false;

        scissorX = 0;
        scissorY = 0;
        scissorWidth = 0;
        scissorHeight = 0;
        scissorUsesFinalViewport = false;

        terrainSourceU = 0;
        terrainSourceV = 0;
        terrainSourceRectW = 0;
        terrainSourceRectH = 0;
        terrainDestX = 0;
        terrainDestY = 0;
        terrainDestW = 0;
        terrainDestH = 0;

        debugFreezeHudInertia = false;
        debugFreezeMapWorldMovement = false;
        debugFreezeTerrainSourceOffset = false;
        debugDisablePoseStackInMinimap = false;
        debugForceManualViewportCoordinates = false;

        perspectiveEnabled = false;
        perspectiveStrength = 0.0F;
        perspectiveTopScale = 1.0F;
        perspectiveBottomScale = 1.0F;
        perspectiveSkewX = 0.0F;
        perspectiveSkewY = 0.0F;
        perspectiveTiltDeg = 0.0F;
        perspectiveOffsetX = 0;
        perspectiveOffsetY = 0;
        edgeArcTopBottom = 0.0F;
        perspectiveDebugBounds = false;
    }

    /**
     * Capacity 8 matches the eight lines added. Locale.ROOT keeps a dot as the decimal separator
     * whatever the user's locale is.
     */
    public List<String> briefLines() {
        ArrayList<String> lines = new ArrayList<>(8);
        lines.add(String.format(Locale.ROOT,
                "MM trace frame:%d pt:%.3f bpp:%.4f scale:%.3f",
                frameIndex,
                partialTick,
                blocksPerPixel,
                minimapScale));

        lines.add(String.format(Locale.ROOT,
                "MM trace vp base:%d,%d %dx%d final:%d,%d %dx%d",
                baseViewportX,
                baseViewportY,
                baseViewportWidth,
                baseViewportHeight,
                finalViewportX,
                finalViewportY,
                finalViewportWidth,
                finalViewportHeight));

        lines.add(String.format(Locale.ROOT,
                "MM trace inertia %.3f,%.3f roll:%.3f pose:%s",
                inertiaOffsetX,
                inertiaOffsetY,
                inertiaRollDeg,
                poseStackInertiaApplied));

        lines.add(String.format(Locale.ROOT,
                "MM trace terrain draw:%.2f,%.2f %dx%d srcOff:%.3f,%.3f",
                terrainDrawX,
                terrainDrawY,
                terrainDrawWidth,
                terrainDrawHeight,
                terrainSourceOffsetX,
                terrainSourceOffsetY));

        // This line shows the marker layer's final position, not its base position.
        lines.add(String.format(Locale.ROOT,
                "MM trace frame draw:%d,%d %dx%d marker:%d,%d",
                frameDrawX,
                frameDrawY,
                frameDrawWidth,
                frameDrawHeight,
                markerLayerFinalX,
                markerLayerFinalY));

        lines.add(String.format(Locale.ROOT,
                "MM trace scissor:%d,%d %dx%d usesFinal:%s",
                scissorX,
                scissorY,
                scissorWidth,
                scissorHeight,
                scissorUsesFinalViewport));

        // These are signed gaps between the terrain origin and the other two layers, and aligned
        // layers read 0.000. For example, terrainDrawX 10.5 with frameDrawX 10 prints 0.500.
        lines.add(String.format(Locale.ROOT,
                "MM trace delta terrain-frame:%.3f,%.3f terrain-marker:%.3f,%.3f",
                terrainDrawX - frameDrawX,
                terrainDrawY - frameDrawY,
                terrainDrawX - markerLayerFinalX,
                terrainDrawY - markerLayerFinalY));

        lines.add(String.format(Locale.ROOT,
                "MM trace persp en:%s s:%.2f top:%.2f bottom:%.2f skew:%.2f/%.2f tilt:%.2f off:%d,%d arc:%.2f dbg:%s",
                perspectiveEnabled,
                perspectiveStrength,
                perspectiveTopScale,
                perspectiveBottomScale,
                perspectiveSkewX,
                perspectiveSkewY,
                perspectiveTiltDeg,
                perspectiveOffsetX,
                perspectiveOffsetY,
                edgeArcTopBottom,
                perspectiveDebugBounds));

        lines.add(String.format(Locale.ROOT,
                "MM trace debug freezeHud:%s freezeMap:%s freezeSrc:%s noPose:%s manual:%s",
                debugFreezeHudInertia,
                debugFreezeMapWorldMovement,
                debugFreezeTerrainSourceOffset,
                debugDisablePoseStackInMinimap,
                debugForceManualViewportCoordinates));
        return lines;
    }
}
