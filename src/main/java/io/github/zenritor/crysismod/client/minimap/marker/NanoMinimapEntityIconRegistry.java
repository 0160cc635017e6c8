/*
 * Builds the entity icon atlas from a JSON mapping resource once, and keeps it until invalidate
 * resets the registry to the empty atlas. ensureLoaded marks the registry as loaded before
 * parsing, so a missing resource or a failed parse leaves EMPTY in place and is not retried until
 * invalidate runs. Each array row_1 to row_N inside the entities object places its cells on a
 * 16-pixel grid by row and column.
 */
package io.github.zenritor.crysismod.client.minimap.marker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;

public final class NanoMinimapEntityIconRegistry {
    private static final int DEFAULT_ICON_SIZE = 16;
    private static final ResourceLocation ICON_TEXTURE = new ResourceLocation("crysismod", "textures/gui/minimap/entity_icons_16.png");
    private static final ResourceLocation ICON_MAPPING = new ResourceLocation("crysismod", "minimap/entity_icons_16.json");

    private NanoMinimapEntityIconAtlas atlas = NanoMinimapEntityIconAtlas.EMPTY;
    private boolean loaded;

    public synchronized void invalidate() {
        this.loaded = false;
        this.atlas = NanoMinimapEntityIconAtlas.EMPTY;
    }

    public synchronized void ensureLoaded(ResourceManager resourceManager) {
        // A null resource manager leaves the registry unloaded, so a later call can still load it.
        if (loaded || resourceManager == null) {
            return;
        }
        loaded = true;
        this.atlas = loadAtlas(resourceManager);
    }

    public NanoMinimapEntityIconAtlas atlas() {
        return atlas;
    }

    public NanoMinimapEntityIcon resolve(ResourceLocation entityTypeId) {
        return atlas.resolve(entityTypeId);
    }

    private static NanoMinimapEntityIconAtlas loadAtlas(ResourceManager resourceManager) {
        try {
            Optional<Resource> resourceOptional = resourceManager.m_213713_(ICON_MAPPING);
            if (resourceOptional.isEmpty()) {
                return NanoMinimapEntityIconAtlas.EMPTY;
            }

            JsonObject root;
            try (InputStreamReader reader = new InputStreamReader(resourceOptional.get().m_215507_(), StandardCharsets.UTF_8)) {
                root = GsonHelper.m_13859_(reader);
            }

            JsonObject entities = GsonHelper.m_13930_(root, "entities");
            // Atlas size defaults to 256 by 256 when the JSON omits it. rows defaults to 0, which
            // yields an atlas with no icons.
            int width = GsonHelper.m_13824_(entities, "width", 256);
            int height = GsonHelper.m_13824_(entities, "height", 256);
            int rows = GsonHelper.m_13824_(entities, "rows", 0);
            Map<ResourceLocation, NanoMinimapEntityIcon> icons = new HashMap<>();

            // Rows are numbered from 1. A missing row key is skipped, but y comes from the row
            // number, so row_3 always sits at y 32.
            for (int rowIndex = 1; rowIndex <= rows; rowIndex++) {
                String rowKey = "row_" + rowIndex;
                if (!entities.has(rowKey)) {
                    continue;
                }
                JsonArray row = GsonHelper.m_13933_(entities, rowKey);
                int y = (rowIndex - 1) * DEFAULT_ICON_SIZE;
                for (int column = 0; column < row.size(); column++) {
                    JsonElement rowElement = row.get(column);
                    // A cell that is not an object is skipped but keeps its column slot, so the x
                    // of the cells after it does not change.
                    if (!rowElement.isJsonObject()) {
                        continue;
                    }
                    JsonObject cell = rowElement.getAsJsonObject();
                    String entityTypeId = GsonHelper.m_13851_(cell, "entity", "");
                    ResourceLocation entityType = ResourceLocation.m_135820_(entityTypeId);
                    // Cells whose entity id does not parse to a location are skipped.
                    if (entityType == null) {
                        continue;
                    }
                    // For example, column 2 of row_1 gives x 32 and y 0, with a size of 16 by 16.
                    int x = column * DEFAULT_ICON_SIZE;
                    // putIfAbsent keeps the first placement when an entity appears more than once.
                    icons.putIfAbsent(entityType, new NanoMinimapEntityIcon(x, y, DEFAULT_ICON_SIZE, DEFAULT_ICON_SIZE));
                }
            }

            return new NanoMinimapEntityIconAtlas(ICON_TEXTURE, width, height, icons);
        } catch (Exception ignored) {
            return NanoMinimapEntityIconAtlas.EMPTY;
        }
    }
}
