/*
 * Turns a Bedrock geometry JSON resource into a NanoGeoModel. load reads and parses the file, then
 * parseModel takes the first geometry and turns every bone into a BoneDraft keyed by name. It
 * checks that each parent name exists, and then buildBoneTree links the children under each root
 * from the bottom up. Cubes are parsed while their bone is read, with the bone pivot as their
 * default pivot. I/O errors and runtime exceptions, including a missing resource or a malformed
 * field, leave load as an IllegalStateException that names the resource.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class NanoGeoModelLoader {
    /**
     * Loads and validates a Bedrock .geo.json into parsed NanoGeoModel.
     */
    public NanoGeoModel load(ResourceManager resourceManager, ResourceLocation modelResource) {
        try {
            // m_213713_ yields an Optional, and an absent resource throws here. Because that
            // exception is a RuntimeException, the handler below catches it and rethrows it with
            // the "Failed to parse model" prefix wrapped around the not-found message.
            Resource resource = resourceManager.m_213713_(modelResource)
                .orElseThrow(() -> new IllegalStateException("Model resource not found: " + modelResource));

            try (InputStreamReader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
                // getAsJsonObject throws when the top-level JSON value is not an object, and the
                // RuntimeException handler rewraps that.
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                return parseModel(root, modelResource);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read model " + modelResource + ": " + e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new IllegalStateException("Failed to parse model " + modelResource + ": " + e.getMessage(), e);
        }
    }

    private NanoGeoModel parseModel(JsonObject root, ResourceLocation modelResource) {
        JsonArray geometries = requiredArray(root, "minecraft:geometry");
        if (geometries.isEmpty()) {
            throw new IllegalStateException("minecraft:geometry is empty");
        }

        // Only the first geometry entry is read; any later entries are ignored.
        JsonObject geometry = geometries.get(0).getAsJsonObject();
        JsonObject description = requiredObject(geometry, "description");
        // A missing or non-primitive identifier falls back to the string form of the resource
        // location.
        String identifier = optionalString(description, "identifier", modelResource.toString());
        int textureWidth = requiredInt(description, "texture_width");
        int textureHeight = requiredInt(description, "texture_height");

        JsonArray bonesJson = requiredArray(geometry, "bones");
        // drafts is a HashMap, so the order of the roots and of each bone's children follows hash
        // iteration order, not the order of bones in the file.
        Map<String, BoneDraft> drafts = new HashMap<>();

        for (JsonElement element : bonesJson) {
            JsonObject boneJson = element.getAsJsonObject();
            String name = requiredString(boneJson, "name");
            // Names must be unique because drafts is keyed by name; a second bone with the same
            // name is rejected rather than overwriting the first.
            if (drafts.containsKey(name)) {
                throw new IllegalStateException("Duplicate bone name: " + name);
            }

            // A missing parent, or a JSON null, gives null and makes this bone a root.
            String parentName = optionalString(boneJson, "parent", null);
            // pivot and rotation default to zero when they are absent, are not arrays, or have
            // fewer than three entries; extra entries are ignored.
            float[] pivot = optionalVec3(boneJson, "pivot", 0f, 0f, 0f);
            float[] rotation = optionalVec3(boneJson, "rotation", 0f, 0f, 0f);

            List<NanoGeoCube> cubes = new ArrayList<>();
            // cubes may be left out, but if present it must be an array or requiredArray throws;
            // each cube inherits this bone's pivot as its default.
            if (boneJson.has("cubes")) {
                JsonArray cubesJson = requiredArray(boneJson, "cubes");
                for (JsonElement cubeElement : cubesJson) {
                    cubes.add(parseCube(cubeElement.getAsJsonObject(), pivot));
                }
            }

            drafts.put(name, new BoneDraft(name, parentName, pivot, rotation, cubes));
        }

        // Every parent is checked before any bone is built, so buildBoneTree never looks up a
        // parent that does not exist.
        for (BoneDraft draft : drafts.values()) {
            if (draft.parentName != null && !drafts.containsKey(draft.parentName)) {
                throw new IllegalStateException("Bone " + draft.name + " references unknown parent " + draft.parentName);
            }
        }

        Map<String, NanoGeoBone> built = new HashMap<>();
        List<NanoGeoBone> roots = new ArrayList<>();
        // Trees start only from parentless drafts; only bones reached by going down from a root
        // end up in built and so in bonesByName.
        for (BoneDraft draft : drafts.values()) {
            if (draft.parentName == null) {
                roots.add(buildBoneTree(draft, drafts, built));
            }
        }

        return new NanoGeoModel(
            identifier,
            textureWidth,
            textureHeight,
            Collections.unmodifiableList(roots),
            Collections.unmodifiableMap(built)
        );
    }

    /**
     * Builds depth-first. For a chain A to B to C, building A finds B, which finds C, so C goes
     * into built first, then B, then A. Children are found by scanning all drafts for a matching
     * parentName, so each call makes one full pass over the map.
     */
    private NanoGeoBone buildBoneTree(BoneDraft draft, Map<String, BoneDraft> draftsByName, Map<String, NanoGeoBone> built) {
        NanoGeoBone cached = built.get(draft.name);
        if (cached != null) {
            return cached;
        }

        List<NanoGeoBone> children = new ArrayList<>();
        for (BoneDraft candidate : draftsByName.values()) {
            if (draft.name.equals(candidate.parentName)) {
                children.add(buildBoneTree(candidate, draftsByName, built));
            }
        }

        // Pivot and rotation are passed as read from the file; no axis flip or unit conversion
        // happens here.
        NanoGeoBone bone = new NanoGeoBone(
            draft.name,
            draft.parentName,
            draft.pivot[0],
            draft.pivot[1],
            draft.pivot[2],
            draft.rotation[0],
            draft.rotation[1],
            draft.rotation[2],
            Collections.unmodifiableList(draft.cubes),
            Collections.unmodifiableList(children)
        );
        built.put(draft.name, bone);
        return bone;
    }

    /**
     * origin and size are required; pivot defaults to the owning bone's pivot, rotation to zero,
     * inflate to 0 and mirror to false.
     */
    private NanoGeoCube parseCube(JsonObject cubeJson, float[] inheritedPivot) {
        float[] origin = requiredVec3(cubeJson, "origin");
        float[] size = requiredVec3(cubeJson, "size");
        float[] pivot = optionalVec3(cubeJson, "pivot", inheritedPivot[0], inheritedPivot[1], inheritedPivot[2]);
        float[] rotation = optionalVec3(cubeJson, "rotation", 0f, 0f, 0f);
        float inflate = optionalFloat(cubeJson, "inflate", 0.0f);
        boolean mirror = optionalBoolean(cubeJson, "mirror", false);
        NanoGeoCube.NanoGeoUvMode uvMode = NanoGeoCube.NanoGeoUvMode.BOX;
        float boxU = 0f;
        float boxV = 0f;
        EnumMap<Direction, NanoGeoCube.NanoGeoFaceUv> faces = NanoGeoCube.emptyFaceUvMap();

        // uv has no default, so a cube without it fails the whole model.
        JsonElement uvElement = cubeJson.get("uv");
        if (uvElement == null) {
            throw new IllegalStateException("Cube is missing uv");
        }

        // The array form selects BOX mode from its first two values; entries past the second are
        // ignored.
        if (uvElement.isJsonArray()) {
            JsonArray arr = uvElement.getAsJsonArray();
            if (arr.size() < 2) {
                throw new IllegalStateException("Cube uv array requires at least 2 values");
            }
            boxU = arr.get(0).getAsFloat();
            boxV = arr.get(1).getAsFloat();
            uvMode = NanoGeoCube.NanoGeoUvMode.BOX;
        } else if (uvElement.isJsonObject()) {
            // The object form selects PER_FACE mode. Each face key that is absent or not an object
            // is skipped, so faces keeps whatever emptyFaceUvMap gave for that direction.
            uvMode = NanoGeoCube.NanoGeoUvMode.PER_FACE;
            JsonObject uvObj = uvElement.getAsJsonObject();
            readFaceUv(uvObj, "north", Direction.NORTH, faces);
            readFaceUv(uvObj, "south", Direction.SOUTH, faces);
            readFaceUv(uvObj, "east", Direction.EAST, faces);
            readFaceUv(uvObj, "west", Direction.WEST, faces);
            readFaceUv(uvObj, "up", Direction.UP, faces);
            readFaceUv(uvObj, "down", Direction.DOWN, faces);
        } else {
            throw new IllegalStateException("Unsupported cube uv value");
        }

        return new NanoGeoCube(
            origin[0],
            origin[1],
            origin[2],
            size[0],
            size[1],
            size[2],
            pivot[0],
            pivot[1],
            pivot[2],
            rotation[0],
            rotation[1],
            rotation[2],
            inflate,
            mirror,
            uvMode,
            boxU,
            boxV,
            Collections.unmodifiableMap(faces)
        );
    }

    /**
     * Once a face object exists, its uv and uv_size are required, while uv_rotation defaults to 0
     * and is snapped to a right angle.
     */
    private void readFaceUv(JsonObject uvObject, String faceKey, Direction direction, EnumMap<Direction, NanoGeoCube.NanoGeoFaceUv> target) {
        JsonElement faceElement = uvObject.get(faceKey);
        if (faceElement == null || !faceElement.isJsonObject()) {
            return;
        }
        JsonObject face = faceElement.getAsJsonObject();
        float[] uv = requiredVec2(face, "uv");
        float[] uvSize = requiredVec2(face, "uv_size");
        int uvRotation = normalizeUvRotationDegrees(optionalFloat(face, "uv_rotation", 0f));
        target.put(direction, new NanoGeoCube.NanoGeoFaceUv(uv[0], uv[1], uvSize[0], uvSize[1], uvRotation));
    }

    /**
     * Rounds to whole degrees, wraps into 0 to 359, snaps to the nearest multiple of 90, then
     * wraps again so that 360 becomes 0. For example, -100 becomes 260 and then 270, 350 snaps to
     * 360 and then 0, and 44.4 rounds to 44 and snaps to 0.
     */
    private int normalizeUvRotationDegrees(float rawRotation) {
        int rounded = Math.round(rawRotation);
        int normalized = rounded % 360;
        if (normalized < 0) {
            normalized += 360;
        }
        // Math.round rounds halves up, so exactly 45 snaps to 90 and exactly 135 snaps to 180.
        int snapped = Math.round(normalized / 90.0f) * 90;
        return snapped % 360;
    }

    private JsonObject requiredObject(JsonObject object, String key) {
        JsonElement e = object.get(key);
        if (e == null || !e.isJsonObject()) {
            throw new IllegalStateException("Required object field missing: " + key);
        }
        return e.getAsJsonObject();
    }

    private JsonArray requiredArray(JsonObject object, String key) {
        JsonElement e = object.get(key);
        if (e == null || !e.isJsonArray()) {
            throw new IllegalStateException("Required array field missing: " + key);
        }
        return e.getAsJsonArray();
    }

    /**
     * Any JSON primitive passes, so a numeric name such as 5 is read as the string "5".
     */
    private String requiredString(JsonObject object, String key) {
        JsonElement e = object.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            throw new IllegalStateException("Required string field missing: " + key);
        }
        return e.getAsString();
    }

    private String optionalString(JsonObject object, String key, String fallback) {
        JsonElement e = object.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return fallback;
        }
        return e.getAsString();
    }

    /**
     * A primitive that is not numeric makes getAsInt throw, and load reports that as a parse
     * failure.
     */
    private int requiredInt(JsonObject object, String key) {
        JsonElement e = object.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            throw new IllegalStateException("Required integer field missing: " + key);
        }
        return e.getAsInt();
    }

    private float optionalFloat(JsonObject object, String key, float fallback) {
        JsonElement e = object.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return fallback;
        }
        return e.getAsFloat();
    }

    private boolean optionalBoolean(JsonObject object, String key, boolean fallback) {
        JsonElement e = object.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return fallback;
        }
        return e.getAsBoolean();
    }

    private float[] requiredVec3(JsonObject object, String key) {
        JsonArray arr = requiredArray(object, key);
        if (arr.size() < 3) {
            throw new IllegalStateException(String.format(Locale.ROOT, "Field %s must contain 3 elements", key));
        }
        return new float[]{arr.get(0).getAsFloat(), arr.get(1).getAsFloat(), arr.get(2).getAsFloat()};
    }

    /**
     * Unlike requiredVec3, this silently returns the given defaults when the field is missing, is
     * not an array or has fewer than three entries; non-numeric entries still throw.
     */
    private float[] optionalVec3(JsonObject object, String key, float x, float y, float z) {
        JsonElement e = object.get(key);
        if (e == null || !e.isJsonArray()) {
            return new float[]{x, y, z};
        }
        JsonArray arr = e.getAsJsonArray();
        if (arr.size() < 3) {
            return new float[]{x, y, z};
        }
        return new float[]{arr.get(0).getAsFloat(), arr.get(1).getAsFloat(), arr.get(2).getAsFloat()};
    }

    private float[] requiredVec2(JsonObject object, String key) {
        JsonArray arr = requiredArray(object, key);
        if (arr.size() < 2) {
            throw new IllegalStateException("Field " + key + " must contain 2 elements");
        }
        return new float[]{arr.get(0).getAsFloat(), arr.get(1).getAsFloat()};
    }

    /**
     * Holds a bone's parsed data until all names are known and the tree can be linked; its cubes
     * list is the same list that is later wrapped unmodifiable in the built bone.
     */
    private static final class BoneDraft {
        private final String name;
        private final String parentName;
        private final float[] pivot;
        private final float[] rotation;
        private final List<NanoGeoCube> cubes;

        private BoneDraft(String name, String parentName, float[] pivot, float[] rotation, List<NanoGeoCube> cubes) {
            this.name = name;
            this.parentName = parentName;
            this.pivot = pivot;
            this.rotation = rotation;
            this.cubes = cubes;
        }
    }
}
