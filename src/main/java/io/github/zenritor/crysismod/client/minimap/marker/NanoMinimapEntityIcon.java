/*
 * Pixel position and size of one icon within an atlas texture.
 */
package io.github.zenritor.crysismod.client.minimap.marker;

public record NanoMinimapEntityIcon(int u, int v, int width, int height) {
}
