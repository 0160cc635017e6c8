/*
 * Screen rectangle with an opacity; maxX and maxY are the far edges x + width and y + height, one
 * past the last covered pixel.
 */
package io.github.zenritor.crysismod.client.minimap;

public record NanoMinimapViewport(int x, int y, int width, int height, float opacity) {
    public int maxX() {
        return x + width;
    }

    public int maxY() {
        return y + height;
    }
}
