/*
 * Maps world X/Z positions to pixel positions in a minimap of fixed size, centered on a world
 * point, at a fixed number of blocks per pixel. worldToLocal does the plain scale and offset.
 * worldToViewport adds a sub-pixel shift, such as the one from playerFractionalOffset, and can
 * rotate the result about the viewport center by the player's yaw. A second overload writes into a
 * MutablePoint so no object is created. The isInsideViewport and clampToViewport methods then test
 * or limit the result against the width and height.
 */
package io.github.zenritor.crysismod.client.minimap;

import net.minecraft.util.Mth;

/**
 * Converts world X/Z coordinates into minimap viewport coordinates.
 */
public final class NanoMinimapCoordinateMapper {
    private final double centerX;
    private final double centerZ;
    private final double blocksPerPixel;
    private final int width;
    private final int height;

    public NanoMinimapCoordinateMapper(double centerX, double centerZ, double blocksPerPixel, int width, int height) {
        this.centerX = centerX;
        this.centerZ = centerZ;
        // The floor keeps every later division by blocksPerPixel finite and positive even when a
        // zero or negative scale is passed in, and the width and height floors keep the viewport
        // at least one pixel wide.
        this.blocksPerPixel = Math.max(0.000001D, blocksPerPixel);
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
    }

    /**
     * Converts world coordinates to viewport-local coordinates.
     * Map top is north (-Z), right is east (+X).
     */
    public Point worldToLocal(double worldX, double worldZ) {
        // Example: center (0, 0), width 128, blocksPerPixel 2, worldX 32 gives x = 64 + 16 = 80.
        double dx = worldX - centerX;
        double dz = worldZ - centerZ;
        double x = (centerLocalX()) + (dx / blocksPerPixel);
        double y = (centerLocalY()) + (dz / blocksPerPixel);
        return new Point(x, y);
    }

    /**
     * Converts the player's sub-pixel offset from map center into viewport pixels.
     */
    public Point playerFractionalOffset(double playerX, double playerZ) {
        // The offset points from the player back to the map center. With center X 100, player X
        // 100.25 and blocksPerPixel 0.5, this gives -0.25 * 2 = -0.5 pixels.
        double dx = centerX - playerX;
        double dz = centerZ - playerZ;
        double pxPerBlock = 1.0D / blocksPerPixel;
        return new Point(dx * pxPerBlock, dz * pxPerBlock);
    }

    /**
     * Converts world coordinates to viewport space with fractional offset and optional player-yaw rotation.
     */
    public Point worldToViewport(
            double worldX,
            double worldZ,
            double fractionalOffsetX,
            double fractionalOffsetY,
            boolean rotateWithPlayer,
            float playerYawDeg) {
        Point local = worldToLocal(worldX, worldZ);
        double lx = local.x + fractionalOffsetX;
        double ly = local.y + fractionalOffsetY;

        if (!rotateWithPlayer) {
            return new Point(lx, ly);
        }

        double cx = centerLocalX();
        double cy = centerLocalY();

        // Map movement is translated by player-heading rotation (not marker self-spin).
        double headingRotationDeg = 180.0D - playerYawDeg;
        double angleRad = headingRotationDeg * 0.017453292F;
        double cos = Math.cos(angleRad);
        double sin = Math.sin(angleRad);
        double relX = lx - cx;
        double relY = ly - cy;
        double rx = (relX * cos) - (relY * sin);
        double ry = (relX * sin) + (relY * cos);
        return new Point(cx + rx, cy + ry);
    }

    /**
     * Zero-allocation variant for hot render loops.
     */
    public void worldToViewport(
            double worldX,
            double worldZ,
            double fractionalOffsetX,
            double fractionalOffsetY,
            boolean rotateWithPlayer,
            float playerYawDeg,
            MutablePoint out) {
        if (out == null) {
            return;
        }
        // The math of worldToLocal and the Point-returning overload is repeated here so that no
        // Point is allocated. Any change to the mapping must be made in both overloads.
        double dx = worldX - centerX;
        double dz = worldZ - centerZ;
        double lx = centerLocalX() + (dx / blocksPerPixel) + fractionalOffsetX;
        double ly = centerLocalY() + (dz / blocksPerPixel) + fractionalOffsetY;

        if (!rotateWithPlayer) {
            out.x = lx;
            out.y = ly;
            return;
        }

        double cx = centerLocalX();
        double cy = centerLocalY();
        double headingRotationDeg = 180.0D - playerYawDeg;
        double angleRad = headingRotationDeg * 0.017453292F;
        double cos = Math.cos(angleRad);
        double sin = Math.sin(angleRad);
        double relX = lx - cx;
        double relY = ly - cy;
        out.x = cx + ((relX * cos) - (relY * sin));
        out.y = cy + ((relX * sin) + (relY * cos));
    }

    /**
     * Both edges are inclusive, so x equal to width still counts as inside.
     */
    public boolean isInsideViewport(Point localPoint) {
        return localPoint.x >= 0.0D
                && localPoint.y >= 0.0D
                && localPoint.x <= width
                && localPoint.y <= height;
    }

    public boolean isInsideViewport(double x, double y) {
        return x >= 0.0D && y >= 0.0D && x <= width && y <= height;
    }

    public Point clampToViewport(Point localPoint, double edgePaddingPixels) {
        double padding = Math.max(0.0D, edgePaddingPixels);
        // Taking the larger value keeps the lower bound from passing the upper one. With width 10
        // and padding 8, both bounds become 8 and x is pinned to 8.
        double maxX = Math.max(padding, width - padding);
        double maxY = Math.max(padding, height - padding);
        double clampedX = Mth.m_14008_(localPoint.x, padding, maxX);
        double clampedY = Mth.m_14008_(localPoint.y, padding, maxY);
        return new Point(clampedX, clampedY);
    }

    public void clampToViewport(double x, double y, double edgePaddingPixels, MutablePoint out) {
        if (out == null) {
            return;
        }
        double padding = Math.max(0.0D, edgePaddingPixels);
        double maxX = Math.max(padding, width - padding);
        double maxY = Math.max(padding, height - padding);
        out.x = Mth.m_14008_(x, padding, maxX);
        out.y = Mth.m_14008_(y, padding, maxY);
    }

    private double centerLocalX() {
        // This is integer division before widening, so an odd width of 101 puts the center at
        // 50.0, not 50.5.
        return width / 2;
    }

    private double centerLocalY() {
        return height / 2;
    }

    public record Point(double x, double y) {
    }

    public static final class MutablePoint {
        public double x;
        public double y;

        public MutablePoint() {
        }

        public MutablePoint(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }
}
