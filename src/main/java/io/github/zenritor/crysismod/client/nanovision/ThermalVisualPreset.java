/*
 * Lists the thermal looks and maps each one to feature flags: Improved, V2 and V3 use improved
 * relief, V2 and V3 share the V2 model, and only V3 uses the V3 pipeline.
 */
package io.github.zenritor.crysismod.client.nanovision;

public enum ThermalVisualPreset {
    CLASSIC,
    CLASSIC_IMPROVED,
    CLASSIC_IMPROVED_V2,
    CLASSIC_IMPROVED_V3,
    CINEMATIC;

    public boolean usesImprovedRelief() {
        return this == CLASSIC_IMPROVED
                || this == CLASSIC_IMPROVED_V2
                || this == CLASSIC_IMPROVED_V3;
    }

    /**
     * Returns 2 for V2 and V3, 1 for Improved, and 0 for Classic and Cinematic.
     */
    public int improvedReliefMode() {
        if (usesImprovedV2Model()) {
            return 2;
        }
        return this == CLASSIC_IMPROVED ? 1 : 0;
    }

    public boolean usesImprovedV2Model() {
        return this == CLASSIC_IMPROVED_V2 || this == CLASSIC_IMPROVED_V3;
    }

    public boolean usesOptimizedV3Pipeline() {
        return this == CLASSIC_IMPROVED_V3;
    }
}
