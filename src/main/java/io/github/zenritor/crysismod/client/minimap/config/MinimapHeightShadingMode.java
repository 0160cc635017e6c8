/*
 * Height shading choices for the minimap: off, or a simple mode.
 */
package io.github.zenritor.crysismod.client.minimap.config;

public enum MinimapHeightShadingMode {
    OFF,
    SIMPLE
}
