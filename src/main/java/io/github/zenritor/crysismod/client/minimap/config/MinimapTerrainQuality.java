/*
 * Three minimap terrain quality levels, ordered from lowest to highest.
 */
package io.github.zenritor.crysismod.client.minimap.config;

public enum MinimapTerrainQuality {
    LOW,
    MEDIUM,
    HIGH
}
