/*
 * Chooses whether entities get an extra spectral marker rendering pass.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

public enum ThermalEntityEffectMode {
    NONE,
    SPECTRAL_MARKER;

    public boolean usesMarkerPass() {
        return this == SPECTRAL_MARKER;
    }
}
