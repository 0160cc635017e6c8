/*
 * Immutable value for one point drawn on the minimap. It is built through factory methods that
 * fill in defaults, and the with methods return copies that carry over every other component
 * unchanged.
 */
package io.github.zenritor.crysismod.client.minimap.marker;

import net.minecraft.resources.ResourceLocation;

public record NanoMinimapMarker(
    Type type,
    double worldX,
    double worldY,
    double worldZ,
    float yawDeg,
    int rgbColor,
    String label,
    ResourceLocation entityTypeId,
    int entityId,
    double distance,
    float opacityMultiplier,
    boolean clamped,
    long lastSeenTick
) {
    /**
     * The player marker gets a fixed label, no entity type, entity id -1, zero distance and full
     * opacity, and starts unclamped.
     */
    public static NanoMinimapMarker player(double worldX, double worldY, double worldZ, float yawDeg, int rgbColor, long tick) {
        return new NanoMinimapMarker(
            Type.PLAYER,
            worldX,
            worldY,
            worldZ,
            yawDeg,
            rgbColor,
            "player",
            null,
            -1,
            0.0D,
            1.0F,
            false,
            tick
        );
    }

    public static NanoMinimapMarker entity(
        Type type,
        double worldX,
        double worldY,
        double worldZ,
        float yawDeg,
        int rgbColor,
        String label,
        ResourceLocation entityTypeId,
        int entityId,
        double distance,
        long tick
    ) {
        // Delegates to the fuller overload with an opacity multiplier of 1.0.
        return entity(type, worldX, worldY, worldZ, yawDeg, rgbColor, label, entityTypeId, entityId, distance, tick, 1.0F);
    }

    public static NanoMinimapMarker entity(
        Type type,
        double worldX,
        double worldY,
        double worldZ,
        float yawDeg,
        int rgbColor,
        String label,
        ResourceLocation entityTypeId,
        int entityId,
        double distance,
        long tick,
        float opacityMultiplier
    ) {
        // Every factory starts markers unclamped; clamped changes only through withClamped.
        return new NanoMinimapMarker(
            type,
            worldX,
            worldY,
            worldZ,
            yawDeg,
            rgbColor,
            label,
            entityTypeId,
            entityId,
            distance,
            opacityMultiplier,
            false,
            tick
        );
    }

    /**
     * Returns a copy with only clamped replaced; lastSeenTick and the opacity factor carry over.
     */
    public NanoMinimapMarker withClamped(boolean value) {
        return new NanoMinimapMarker(
            type,
            worldX,
            worldY,
            worldZ,
            yawDeg,
            rgbColor,
            label,
            entityTypeId,
            entityId,
            distance,
            opacityMultiplier,
            value,
            lastSeenTick
        );
    }

    /**
     * Returns a copy with only the opacity factor replaced, stored as given with no range check.
     */
    public NanoMinimapMarker withOpacityMultiplier(float value) {
        return new NanoMinimapMarker(
            type,
            worldX,
            worldY,
            worldZ,
            yawDeg,
            rgbColor,
            label,
            entityTypeId,
            entityId,
            distance,
            value,
            clamped,
            lastSeenTick
        );
    }

    /**
     * Marker kinds. PLAYER is the one made by its own factory; any kind can be passed to the
     * entity factories.
     */
    public enum Type {
        PLAYER,
        TARGET,
        MARKED_ENTITY,
        NEARBY_ENTITY
    }
}
