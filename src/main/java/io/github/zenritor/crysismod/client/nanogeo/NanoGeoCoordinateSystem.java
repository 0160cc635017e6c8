package io.github.zenritor.crysismod.client.nanogeo;

/**
 * Fixes the geo.json → Minecraft coordinate system inversion in a single place.
 *
 * All pivot / rotation extraction goes through here.
 *
 * Coordinate system conversion rules:
 * - Pivot X: negate
 * - Pivot Y: keep
 * - Pivot Z: keep
 * - Rotation X, Y: negate
 * - Rotation Z: keep
 */
public final class NanoGeoCoordinateSystem {
    public static final float GEO_UNIT = 0.0625f; // 1/16: Minecraft player model scale

    private NanoGeoCoordinateSystem() {}

    /** Convert a geo unit value to Minecraft model units */
    public static float modelUnits(float geoUnits) {
        // Scales geo units by 1/16, so 16 geo units become 1.0 model unit and 8 become 0.5.
        return geoUnits * GEO_UNIT;
    }

    // ── Geo pivot → MC pivot ────────────────────────────────────────────

    public static float geoPivotX(float pivotX) { return -pivotX; }

    public static float geoPivotY(float pivotY) { return pivotY; }

    public static float geoPivotZ(float pivotZ) { return pivotZ; }

    // ── Geo rotation (degrees) → MC rotation (radians) ─────────────────

    /** Rotation X: negated */
    public static float geoBoneRotationXRad(float rotationXDeg) {
        // X is negated before the conversion, so 90 degrees becomes about -1.5708 radians.
        return (float) Math.toRadians(-rotationXDeg);
    }

    /** Rotation Y: negated */
    public static float geoBoneRotationYRad(float rotationYDeg) {
        return (float) Math.toRadians(-rotationYDeg);
    }

    /** Rotation Z: no negation */
    public static float geoBoneRotationZRad(float rotationZDeg) {
        // Z keeps its sign, so 90 degrees becomes about +1.5708 radians.
        return (float) Math.toRadians(rotationZDeg);
    }

    // ── Pose bone translation (model part position → geo) ────────
    // X is negated; all axes are converted to model units.

    public static float geoPoseTranslationX(float modelPartX) { return -modelUnits(modelPartX); }

    /**
     * Unlike X, the Y and Z translations keep their sign and are only scaled, so 16 becomes 1.0.
     */
    public static float geoPoseTranslationY(float modelPartY) { return modelUnits(modelPartY); }

    public static float geoPoseTranslationZ(float modelPartZ) { return modelUnits(modelPartZ); }
}
