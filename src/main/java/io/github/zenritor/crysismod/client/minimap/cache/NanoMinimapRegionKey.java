/*
 * Record key for a region: a dimension plus region coordinates, compared by value.
 */
package io.github.zenritor.crysismod.client.minimap.cache;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record NanoMinimapRegionKey(ResourceKey<Level> dimension, int regionX, int regionZ) {
}
