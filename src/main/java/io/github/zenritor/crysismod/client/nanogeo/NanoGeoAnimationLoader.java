/*
 * Looks up a resource through the resource manager, reads it as UTF-8 JSON and checks whether the
 * root holds an "animations" object. Whether or not that object is present, it returns the empty
 * map from Collections.emptyMap(). A missing resource and read failures both surface as
 * IllegalStateException.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class NanoGeoAnimationLoader {
    public Map<String, NanoGeoAnimation> loadAnimations(ResourceManager resourceManager, ResourceLocation animationResource) {
        try {
            // An absent resource becomes an IllegalStateException naming the location, so callers
            // never see an empty Optional.
            Resource resource = resourceManager.m_213713_(animationResource)
                    .orElseThrow(() -> new IllegalStateException("Animation resource not found: " + animationResource));
            // try-with-resources closes the reader, and the stream from m_215507_() with it, on
            // both return paths.
            try (InputStreamReader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
                // getAsJsonObject throws if the root is not a JSON object, for example a top-level
                // array.
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                if (!root.has("animations") || !root.get("animations").isJsonObject()) {
                    return Collections.emptyMap();
                }
                return Collections.emptyMap();
            }
        } catch (IOException e) {
            // IOException is wrapped so callers only deal with the unchecked
            // IllegalStateException, keeping the message and the cause.
            throw new IllegalStateException("Failed to load animation resource " + animationResource + ": " + e.getMessage(), e);
        }
    }
}
