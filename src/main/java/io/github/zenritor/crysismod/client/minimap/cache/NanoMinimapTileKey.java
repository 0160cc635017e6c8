/*
 * Record key for a tile: a dimension plus tile coordinates, compared by value so that equal keys
 * match in maps and sets.
 */
package io.github.zenritor.crysismod.client.minimap.cache;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record NanoMinimapTileKey(ResourceKey<Level> dimension, int tileX, int tileZ) {
}
