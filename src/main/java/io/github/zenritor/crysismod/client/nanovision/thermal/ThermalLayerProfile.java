/*
 * Holds the heat values for one render layer of a mob, either copied from its ThermalMobProfile or
 * made cooler and more insulated for an outer layer.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

public record ThermalLayerProfile(float baseHeat,
                                  float coldInsulation,
                                  ThermalEmissionClass emissionClass) {
    public static ThermalLayerProfile of(ThermalMobProfile profile) {
        return new ThermalLayerProfile(profile.baseHeat(), profile.coldInsulation(),
                profile.emissionClass());
    }

    /**
     * Example: baseHeat 0.8 with heatDrop 0.3 gives 0.5, and coldInsulation 0.9 with coldBoost 0.2
     * gives 1.1, which is clamped to 1.0; the emission class is kept unchanged.
     */
    public static ThermalLayerProfile insulatedOuter(ThermalMobProfile profile,
                                                     float heatDrop,
                                                     float coldBoost) {
        return new ThermalLayerProfile(
                clamp(profile.baseHeat() - heatDrop),
                clamp(profile.coldInsulation() + coldBoost),
                profile.emissionClass());
    }

    private static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }
}
