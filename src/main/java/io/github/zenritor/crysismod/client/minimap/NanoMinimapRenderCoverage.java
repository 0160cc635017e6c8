/*
 * Sizes the square area that must be rendered behind a minimap viewport so that no edge shows when
 * the map rotates, plus symmetric overscan padding. Width and height are raised to at least 8 and
 * padding to at least 0. The rotating case uses the rounded-up diagonal and the fixed case uses
 * the longer side, and padding is added on both sides. For example, 100x60 with padding 4 gives
 * ceil(116.62) + 8 = 125 when rotating, and 100 + 8 = 108 when not.
 */
package io.github.zenritor.crysismod.client.minimap;

public record NanoMinimapRenderCoverage(
        int viewportWidth,
        int viewportHeight,
        int coverageSizePixels,
        int overscanPaddingPixels,
        boolean rotateWithPlayer) {

    public static NanoMinimapRenderCoverage of(
            int viewportWidth,
            int viewportHeight,
            boolean rotateWithPlayer,
            int overscanPaddingPixels) {
        int vw = Math.max(8, viewportWidth);
        int vh = Math.max(8, viewportHeight);
        int pad = Math.max(0, overscanPaddingPixels);
        int base = Math.max(vw, vh);
        int diagonal = (int) Math.ceil(Math.hypot(vw, vh));
        int coverage = (rotateWithPlayer ? diagonal : base) + pad * 2;
        coverage = Math.max(base, coverage);
        return new NanoMinimapRenderCoverage(vw, vh, coverage, pad, rotateWithPlayer);
    }
}
