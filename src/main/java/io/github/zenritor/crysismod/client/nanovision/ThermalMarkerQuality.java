/*
 * Three quality presets for the thermal marker effect. Each one holds a shader quality level, glow
 * radius and strength multipliers, diffusion strength and tap spacing, and also gives a hot-block
 * scan budget and render cap. Every value increases from PERFORMANCE through BALANCED to QUALITY.
 * In each preset the render cap is the scan budget divided by 16.
 */
package io.github.zenritor.crysismod.client.nanovision;

public enum ThermalMarkerQuality {
    PERFORMANCE(1, 0.72F, 0.84F, 0.60F, 0.95F),
    BALANCED(2, 1.00F, 1.15F, 0.82F, 1.28F),
    QUALITY(3, 1.28F, 1.48F, 0.92F, 1.52F);

    private final int shaderQuality;
    private final float glowRadiusMultiplier;
    private final float glowStrengthMultiplier;
    private final float diffusionStrength;
    private final float diffusionTapSpacing;

    ThermalMarkerQuality(int shaderQuality, float glowRadiusMultiplier, float glowStrengthMultiplier,
                         float diffusionStrength, float diffusionTapSpacing) {
        this.shaderQuality = shaderQuality;
        this.glowRadiusMultiplier = glowRadiusMultiplier;
        this.glowStrengthMultiplier = glowStrengthMultiplier;
        this.diffusionStrength = diffusionStrength;
        this.diffusionTapSpacing = diffusionTapSpacing;
    }

    public int shaderQuality() {
        return shaderQuality;
    }

    public float glowRadiusMultiplier() {
        return glowRadiusMultiplier;
    }

    public float glowStrengthMultiplier() {
        return glowStrengthMultiplier;
    }

    public float diffusionStrength() {
        return diffusionStrength;
    }

    public float diffusionTapSpacing() {
        return diffusionTapSpacing;
    }

    public int hotBlockScanBudget() {
        // These switches have no default, so a new constant will not compile until it gets a case
        // here and below.
        return switch (this) {
            case PERFORMANCE -> 4096;
            case BALANCED -> 8192;
            case QUALITY -> 12288;
        };
    }

    public int hotBlockRenderCap() {
        return switch (this) {
            case PERFORMANCE -> 256;
            case BALANCED -> 512;
            case QUALITY -> 768;
        };
    }
}
