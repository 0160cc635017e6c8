/*
 * Fixed lookup from entity type id to that entity's icon rectangle inside one texture, with the
 * texture's width and height stored alongside. The shared EMPTY instance has no icons, so resolve
 * on it returns null for every id.
 */
package io.github.zenritor.crysismod.client.minimap.marker;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class NanoMinimapEntityIconAtlas {
    public static final NanoMinimapEntityIconAtlas EMPTY = new NanoMinimapEntityIconAtlas(
        new ResourceLocation("minecraft", "textures/missing.png"),
        16,
        16,
        Map.of()
    );

    private final ResourceLocation textureId;
    private final int textureWidth;
    private final int textureHeight;
    private final Map<ResourceLocation, NanoMinimapEntityIcon> iconsByEntityType;

    public NanoMinimapEntityIconAtlas(
        ResourceLocation textureId,
        int textureWidth,
        int textureHeight,
        Map<ResourceLocation, NanoMinimapEntityIcon> iconsByEntityType
    ) {
        this.textureId = textureId;
        // Sizes below 1 are raised to 1, so code that divides by them never divides by zero.
        this.textureWidth = Math.max(1, textureWidth);
        this.textureHeight = Math.max(1, textureHeight);
        // Map.copyOf produces an unmodifiable copy and throws if the map, any key or any value is
        // null.
        this.iconsByEntityType = Map.copyOf(iconsByEntityType);
    }

    public ResourceLocation textureId() {
        return textureId;
    }

    public int textureWidth() {
        return textureWidth;
    }

    public int textureHeight() {
        return textureHeight;
    }

    public NanoMinimapEntityIcon resolve(ResourceLocation entityTypeId) {
        // Null is handled first because maps made by Map.copyOf throw on a null lookup.
        if (entityTypeId == null) {
            return null;
        }
        return iconsByEntityType.get(entityTypeId);
    }

    public int iconCount() {
        return iconsByEntityType.size();
    }
}
