/*
 * Pure-logic checks of the minimap's geometry, with no running client. View requests must turn a
 * centre, range and resolution into a blocks-per-pixel ratio, a viewport start in global pixels,
 * and an inclusive range of tile indices. Tile keys must be equal only within one dimension. The
 * coordinate mapper must place world points north-up around the viewport centre and rotate them
 * with the player's yaw. It also computes the player's sub-pixel offset and clamps to the
 * viewport.
 */
package io.github.zenritor.crysismod.client.minimap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.zenritor.crysismod.client.minimap.cache.NanoMinimapTileKey;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class NanoMinimapRulesTest {
    /**
     * Block centre is the floor of the given position, so a negative fraction such as -0.5 maps to
     * block -1. Only range, resolution and tile size vary; every other view setting stays fixed
     * across the tests.
     */
    private static NanoMinimapViewRequest request(double centerX, double centerZ, int rangeBlocks, int resolution, int tileSize) {
        return new NanoMinimapView(Level.f_46428_, (int) Math.floor(centerX), (int) Math.floor(centerZ), centerX, centerZ,
                rangeBlocks, resolution, true, true, tileSize, 64, 2, 512, 20, true, 8288).toRequest();
    }

    @Test
    void tileRangesCoverTheViewportAcrossZero() {
        // Range 128 over 256 pixels gives 1 block per pixel. The viewport starts half the
        // resolution left of the centre, at 0 - 128 = -128. With 64-pixel tiles, pixels -128 to
        // 127 fall in tiles -2 to 1 on both axes.
        NanoMinimapViewRequest atOrigin = request(0.0D, 0.0D, 128, 256, 64);
        assertEquals(1.0D, atOrigin.blocksPerPixel());
        assertEquals(-128, atOrigin.viewportStartGlobalPixelX());
        assertEquals(new NanoMinimapTileRange(-2, 1, -2, 1), atOrigin.tileRange());

        // Centre -0.5 floors to pixel -1, so the start is -129. That floors into tile -3, while
        // the last pixel, 126, stays in tile 1.
        NanoMinimapViewRequest justWest = request(-0.5D, 0.0D, 128, 256, 64);
        assertEquals(-129, justWest.viewportStartGlobalPixelX(), "negative positions floor, they do not truncate");
        assertEquals(-3, justWest.tileRange().startTileX());
        assertEquals(1, justWest.tileRange().endTileX());

        // With 255 pixels the left half is 127 wide, so the start is -127 and the last pixel is
        // 127, still in tile 1.
        NanoMinimapViewRequest odd = request(0.0D, 0.0D, 128, 255, 64);
        assertEquals(-127, odd.viewportStartGlobalPixelX(), "an odd resolution puts the extra pixel on the right");
        assertEquals(1, odd.tileRange().endTileX());

        // Range 256 over 128 pixels gives 4 blocks per pixel, so the centre is pixel (25, -25).
        // The X start is 25 - 64 = -39, which floors to 16-pixel tile -3, and the end 88 is in
        // tile 5. On Z, -89 falls in tile -6 and 38 in tile 2.
        NanoMinimapViewRequest coarse = request(100.0D, -100.0D, 256, 128, 16);
        assertEquals(4.0D, coarse.blocksPerPixel());
        assertEquals(new NanoMinimapTileRange(-3, 5, -6, 2), coarse.tileRange());

        // Coverage compares only the covered pixels. A sub-pixel centre that floors to the same
        // block and a different tile size still match, while a one-pixel shift or a null request
        // does not.
        assertTrue(atOrigin.sameCoverage(request(0.4D, 0.9D, 128, 256, 16)), "same pixels, other tile size and sub-pixel centre");
        assertFalse(atOrigin.sameCoverage(justWest));
        assertFalse(atOrigin.sameCoverage(null));

        assertEquals(new NanoMinimapTileKey(Level.f_46428_, 1, -2), new NanoMinimapTileKey(Level.f_46428_, 1, -2));
        assertNotEquals(new NanoMinimapTileKey(Level.f_46428_, 1, -2), new NanoMinimapTileKey(Level.f_46429_, 1, -2),
                "the same tile in another dimension is another tile");
    }

    @Test
    void worldPointsMapToTheViewportNorthUpAndRotateWithThePlayer() {
        // Third argument is blocks per pixel: at 2, a point 10 blocks east lands 5 pixels right of
        // centre 32, at 37. A point 10 north lands 5 up, at 27.
        NanoMinimapCoordinateMapper mapper = new NanoMinimapCoordinateMapper(0.0D, 0.0D, 2.0D, 64, 64);
        assertEquals(new NanoMinimapCoordinateMapper.Point(37.0D, 32.0D), mapper.worldToLocal(10.0D, 0.0D), "east is right");
        assertEquals(new NanoMinimapCoordinateMapper.Point(32.0D, 27.0D), mapper.worldToLocal(0.0D, -10.0D), "north is up");
        assertEquals(new NanoMinimapCoordinateMapper.Point(32.0D, 32.0D),
                new NanoMinimapCoordinateMapper(0.0D, 0.0D, 1.0D, 65, 65).worldToLocal(0.0D, 0.0D), "odd sizes centre on the lower pixel");

        // With rotation on, yaw 180 leaves the map as is, while yaw 0 mirrors east to 32 - 5 = 27.
        // The looser tolerance covers floating-point trigonometry.
        NanoMinimapCoordinateMapper.Point facingNorth = mapper.worldToViewport(10.0D, 0.0D, 0.0D, 0.0D, true, 180.0F);
        assertEquals(37.0D, facingNorth.x(), 1.0e-9, "facing north the map is not turned");
        NanoMinimapCoordinateMapper.Point facingSouth = mapper.worldToViewport(10.0D, 0.0D, 0.0D, 0.0D, true, 0.0F);
        assertEquals(27.0D, facingSouth.x(), 1.0e-5, "facing south east is on the left");
        NanoMinimapCoordinateMapper.MutablePoint out = new NanoMinimapCoordinateMapper.MutablePoint();
        // The overload that writes into a reused MutablePoint must give the same point as the one
        // returning a new Point.
        mapper.worldToViewport(10.0D, 0.0D, 0.5D, -0.5D, true, 0.0F, out);
        NanoMinimapCoordinateMapper.Point same = mapper.worldToViewport(10.0D, 0.0D, 0.5D, -0.5D, true, 0.0F);
        assertEquals(same.x(), out.x, 1.0e-9, "both variants agree");
        assertEquals(same.y(), out.y, 1.0e-9);

        // Offset is the negated position over blocks per pixel: -(-2)/2 = 1 and -(4)/2 = -2.
        assertEquals(new NanoMinimapCoordinateMapper.Point(1.0D, -2.0D), mapper.playerFractionalOffset(-2.0D, 4.0D));
        // Bounds are inclusive, so 64 on a 64-wide viewport is inside and 64.01 is not.
        assertTrue(mapper.isInsideViewport(64.0D, 0.0D), "edges are inside");
        assertFalse(mapper.isInsideViewport(64.01D, 0.0D));
        // Clamping with a margin of 4 keeps each coordinate within 4 to 60: 100 becomes 60 and -5
        // becomes 4.
        assertEquals(new NanoMinimapCoordinateMapper.Point(60.0D, 4.0D),
                mapper.clampToViewport(new NanoMinimapCoordinateMapper.Point(100.0D, -5.0D), 4.0D));
    }
}
