/*
 * Inclusive tile index bounds on X and Z; NanoMinimapView.toRequest fills both ends from the first
 * and last viewport pixel.
 */
package io.github.zenritor.crysismod.client.minimap;

public record NanoMinimapTileRange(int startTileX, int endTileX, int startTileZ, int endTileZ) {
}
