/*
 * Holds the single live set of pulse centers plus fixed-length X/Y arrays ready for shader
 * uniforms. On each resource reload it reads the config-folder JSON if that file exists, otherwise
 * the packaged armor_mode/pulse_centers.json, and falls back to an empty set when neither yields
 * data or anything throws. The extractor pushes freshly extracted sets in through replaceCache.
 * State changes swap whole objects into volatile fields, so another thread sees an old or a new
 * array, never a half-filled one.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

import org.slf4j.Logger;

public final class NanoGeoArmorModePulseCenters implements ResourceManagerReloadListener {
    public static final ResourceLocation PULSE_CENTERS_JSON = new ResourceLocation("crysismod", "armor_mode/pulse_centers.json");
    public static final Path EXTERNAL_FROZEN_JSON = Path.of("config", "crysismod", "pulse_centers.json");
    /**
     * Length of both uniform arrays and the ceiling shaderCenterCount clamps to; centers past this
     * index never reach the arrays.
     */
    public static final int SHADER_MAX_CENTERS = 64;
    public static final NanoGeoArmorModePulseCenters INSTANCE = new NanoGeoArmorModePulseCenters();

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Starts as EMPTY so callers before the first reload get zero centers instead of null.
     */
    private volatile NanoGeoArmorModePulseCenterSet centerSet = NanoGeoArmorModePulseCenterSet.EMPTY;
    /**
     * Becomes true after any reload, successful or not, and after replaceCache; it shows loading
     * was attempted, not that centers exist.
     */
    private volatile boolean loaded;
    /**
     * Set as a side effect inside read and by replaceCache; it only feeds logging and
     * dumpPulseCenterState.
     */
    private volatile String sourceDescription = PULSE_CENTERS_JSON.toString();
    private volatile float[] cachedCenterX = new float[SHADER_MAX_CENTERS];
    private volatile float[] cachedCenterY = new float[SHADER_MAX_CENTERS];

    private NanoGeoArmorModePulseCenters() {
    }

    @Override
    public void m_6213_(ResourceManager resourceManager) {
        reload(resourceManager);
    }

    /**
     * On any exception the set is reset to EMPTY and the arrays to zeros instead of keeping the
     * previous data.
     */
    public void reload(ResourceManager resourceManager) {
        try {
            this.centerSet = read(resourceManager);
            rebuildShaderUniformCache(this.centerSet);
            this.loaded = true;
            if (NanoGeoClientConfig.debugArmorModePlasmaField()) {
                LOGGER.info("[CrysisMod][ArmorModePulseCenters] loaded {} centers from {}", this.centerSet.centerCount(), this.sourceDescription);
            }
        } catch (Exception exception) {
            this.centerSet = NanoGeoArmorModePulseCenterSet.EMPTY;
            rebuildShaderUniformCache(this.centerSet);
            this.loaded = true;
            LOGGER.warn("[CrysisMod][ArmorModePulseCenters] failed to load {}, plasma pulses will have no centers", PULSE_CENTERS_JSON, exception);
        }
    }

    public void replaceCache(NanoGeoArmorModePulseCenterSet nextCenterSet) {
        // Null becomes EMPTY so centers() never returns null.
        this.centerSet = nextCenterSet == null ? NanoGeoArmorModePulseCenterSet.EMPTY : nextCenterSet;
        rebuildShaderUniformCache(this.centerSet);
        this.loaded = true;
        this.sourceDescription = EXTERNAL_FROZEN_JSON.toString();
    }

    public NanoGeoArmorModePulseCenterSet centers() {
        return this.centerSet;
    }

    public int centerCount() {
        return this.centerSet.centerCount();
    }

    public int shaderCenterCount(int configuredMaxCenters) {
        // Clamps the configured limit into 0..64, then to the real count: a limit of 100 with 80
        // centers gives 64, a limit of 10 gives 10, a negative limit gives 0.
        int safeMax = Math.max(0, Math.min(configuredMaxCenters, SHADER_MAX_CENTERS));
        return Math.min(this.centerSet.centerCount(), safeMax);
    }

    /**
     * Returns the shared cached array itself, always 64 long with trailing slots at zero;
     * shaderCenterCount tells how many leading entries hold centers, and writing into it changes
     * what later callers see.
     */
    public float[] shaderCenterXUniformValues(int configuredMaxCenters) {
        return this.cachedCenterX;
    }

    public float[] shaderCenterYUniformValues(int configuredMaxCenters) {
        return this.cachedCenterY;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public String dumpPulseCenterState(int configuredMaxCenters) {
        // The volatile set is read once so the fields printed below all come from the same set
        // even if a reload swaps it meanwhile.
        NanoGeoArmorModePulseCenterSet snapshot = this.centerSet;
        int used = shaderCenterCount(configuredMaxCenters);
        StringBuilder builder = new StringBuilder()
                .append("resource=").append(PULSE_CENTERS_JSON)
                .append(" source=").append(this.sourceDescription)
                .append(" loaded=").append(this.loaded)
                .append(" totalCenters=").append(snapshot.centerCount())
                .append(" usedCenters=").append(used)
                .append(" texture=").append(snapshot.texture())
                .append(" markerTexture=").append(snapshot.markerTexture())
                .append(" textureSize=").append(snapshot.textureWidth()).append('x').append(snapshot.textureHeight())
                .append(" firstCenters=[");

        int count = Math.min(snapshot.centerCount(), 5);
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            NanoGeoArmorModePulseCenterSet.Center center = snapshot.centers().get(i);
            builder.append('(').append(center.x()).append(',').append(center.y()).append("; pixels=").append(center.pixelCount()).append(')');
        }
        return builder.append(']').toString();
    }

    private static NanoGeoArmorModePulseCenterSet read(ResourceManager resourceManager) throws Exception {
        // The config-folder file, when present, takes priority; a parse error in it throws instead
        // of falling back to the resource.
        if (Files.isRegularFile(EXTERNAL_FROZEN_JSON)) {
            try (BufferedReader reader = Files.newBufferedReader(EXTERNAL_FROZEN_JSON, StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                INSTANCE.sourceDescription = EXTERNAL_FROZEN_JSON.toString();
                return parse(root);
            }
        }

        // A missing resource yields EMPTY without an exception, so reload treats it as a normal
        // load of zero centers.
        return resourceManager.m_213713_(PULSE_CENTERS_JSON)
                .map(resource -> {
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8))) {
                        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                        INSTANCE.sourceDescription = PULSE_CENTERS_JSON.toString();
                        return parse(root);
                    } catch (Exception exception) {
                        // Optional.map cannot throw checked exceptions, so I/O and parse errors
                        // are wrapped here and caught in reload.
                        throw new RuntimeException(exception);
                    }
                })
                .orElse(NanoGeoArmorModePulseCenterSet.EMPTY);
    }

    /**
     * Every member has a default and non-object array entries are skipped, but a member present
     * with the wrong type makes its getAs call throw, which reload turns into EMPTY.
     */
    private static NanoGeoArmorModePulseCenterSet parse(JsonObject root) {
        String texture = stringOr(root, "texture", "");
        String markerTexture = stringOr(root, "marker_texture", "");
        int textureWidth = intOr(root, "texture_width", 512);
        int textureHeight = intOr(root, "texture_height", 512);
        List<NanoGeoArmorModePulseCenterSet.Center> centers = new ArrayList<>();

        JsonArray array = root.has("centers") && root.get("centers").isJsonArray()
                ? root.getAsJsonArray("centers")
                : new JsonArray();
        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject centerObject = element.getAsJsonObject();
            centers.add(new NanoGeoArmorModePulseCenterSet.Center(
                    floatOr(centerObject, "x", 0.0F),
                    floatOr(centerObject, "y", 0.0F),
                    intOr(centerObject, "pixel_count", 1)
            ));
        }

        return new NanoGeoArmorModePulseCenterSet(texture, markerTexture, textureWidth, textureHeight, List.copyOf(centers));
    }

    private static String stringOr(JsonObject object, String member, String fallback) {
        return object.has(member) ? object.get(member).getAsString() : fallback;
    }

    private static int intOr(JsonObject object, String member, int fallback) {
        return object.has(member) ? object.get(member).getAsInt() : fallback;
    }

    private static float floatOr(JsonObject object, String member, float fallback) {
        return object.has(member) ? object.get(member).getAsFloat() : fallback;
    }

    private void rebuildShaderUniformCache(NanoGeoArmorModePulseCenterSet snapshot) {
        // Fresh arrays are filled before being assigned. With 3 centers, slots 0 to 2 hold
        // coordinates and 3 to 63 stay 0; with 70 centers the last 6 are left out.
        float[] nextX = new float[SHADER_MAX_CENTERS];
        float[] nextY = new float[SHADER_MAX_CENTERS];
        int count = Math.min(snapshot.centerCount(), SHADER_MAX_CENTERS);
        for (int i = 0; i < count; i++) {
            NanoGeoArmorModePulseCenterSet.Center center = snapshot.centers().get(i);
            nextX[i] = center.x();
            nextY[i] = center.y();
        }
        this.cachedCenterX = nextX;
        this.cachedCenterY = nextY;
    }
}
