/*
 * Lists nanovision modes; only OFF is inactive, and only the three marker modes use the marker
 * pass.
 */
package io.github.zenritor.crysismod.client.nanovision;

public enum NanovisionMode {
    OFF,
    GRAYSCALE_NIGHT,
    THERMAL_MARKER,
    DEBUG_MARKER,
    DEBUG_DISTANCE;

    public boolean isActive() {
        return this != OFF;
    }

    public boolean usesMarkerPass() {
        return this == THERMAL_MARKER || this == DEBUG_MARKER || this == DEBUG_DISTANCE;
    }
}
