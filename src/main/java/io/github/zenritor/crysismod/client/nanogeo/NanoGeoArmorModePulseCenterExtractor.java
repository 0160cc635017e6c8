/*
 * Scans the marker texture for pixels that pass the red threshold, groups touching ones into blobs
 * by flood fill, and turns each blob into a center at its pixel centroid. extractAndWrite runs the
 * whole path: decode the image, extract, serialize to JSON together with the threshold used, write
 * the config copy and a best-effort source-tree copy, then push the set into
 * NanoGeoArmorModePulseCenters so it takes effect without a reload. extract works on any
 * BufferedImage and has no side effects of its own.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/**
 * Freeze helper for the Armor Mode plasma pulse centers.
 *
 * The marker texture contains red pixel markers. Each connected group of marker pixels
 * becomes one pulse center. The result is written to config/crysismod/pulse_centers.json
 * and, when possible, also to:
 *
 *   src/main/resources/assets/crysismod/armor_mode/pulse_centers.json
 */
public final class NanoGeoArmorModePulseCenterExtractor {
    public static final ResourceLocation OVERLAY_TEXTURE = new ResourceLocation("crysismod", "textures/armor/nanosuit_armor_mode.png");
    public static final ResourceLocation MARKER_TEXTURE = new ResourceLocation("crysismod", "textures/armor/nanosuit_armor_mode.png");
    /**
     * Relative to the working directory; this is the same path
     * NanoGeoArmorModePulseCenters.EXTERNAL_FROZEN_JSON reads first, so a file written here
     * overrides the packaged resource on later reloads.
     */
    public static final Path FROZEN_OUTPUT_PATH = Path.of("config", "crysismod", "pulse_centers.json");
    public static final Path RESOURCE_OUTPUT_PATH = Path.of("src", "main", "resources", "assets", "crysismod", "armor_mode", "pulse_centers.json");

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Inclusive limits used by isRedMarker and also written into the JSON under red_threshold, so
     * the file records how its centers were found.
     */
    private static final int R_MIN = 240;
    private static final int G_MAX = 40;
    private static final int B_MAX = 40;
    private static final int A_MIN = 128;

    private NanoGeoArmorModePulseCenterExtractor() {
    }

    /**
     * The order matters: a failed config write throws and leaves the live cache untouched, the
     * resource copy may fail silently, and only after both does the cache get replaced.
     */
    public static ExtractionResult extractAndWrite() throws Exception {
        Minecraft minecraft = Minecraft.m_91087_();
        try (InputStream stream = minecraft.m_91098_().m_215595_(MARKER_TEXTURE)) {
            BufferedImage image = ImageIO.read(stream);
            // ImageIO.read returns null rather than throwing when no reader accepts the stream, so
            // that case is turned into an exception here.
            if (image == null) {
                throw new IllegalStateException("ImageIO returned null for " + MARKER_TEXTURE);
            }

            NanoGeoArmorModePulseCenterSet centerSet = extract(image);
            JsonObject json = toJson(centerSet, image.getWidth(), image.getHeight());
            Files.createDirectories(FROZEN_OUTPUT_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(FROZEN_OUTPUT_PATH, StandardCharsets.UTF_8)) {
                GSON.toJson(json, writer);
            }
            writeResourceCopy(json);
            NanoGeoArmorModePulseCenters.INSTANCE.replaceCache(centerSet);
            // The second scan's marker count equals the sum of all center pixel counts, because
            // the fill assigns each marker pixel to exactly one blob.
            return new ExtractionResult(centerSet.centerCount(), countMarkerPixels(image), FROZEN_OUTPUT_PATH);
        }
    }

    public static NanoGeoArmorModePulseCenterSet extract(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Flat row-major masks indexed y * width + x; a 512x512 image gives 262144 entries in
        // each.
        boolean[] marker = new boolean[width * height];
        boolean[] visited = new boolean[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                marker[y * width + x] = isRedMarker(image.getRGB(x, y));
            }
        }

        // 8-connected flood fill; each marker blob yields one center at its pixel centroid.
        List<NanoGeoArmorModePulseCenterSet.Center> centers = new ArrayList<>();
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int startIndex = y * width + x;
                if (!marker[startIndex] || visited[startIndex]) {
                    continue;
                }
                // Pixels are marked visited when queued, not when dequeued, so each one is queued
                // at most once even though up to eight neighbours can reach it.
                visited[startIndex] = true;
                queue.add(new int[] { x, y });
                int pixelCount = 0;
                double sumX = 0.0D;
                double sumY = 0.0D;

                while (!queue.isEmpty()) {
                    int[] pixel = queue.removeFirst();
                    int px = pixel[0];
                    int py = pixel[1];
                    pixelCount++;
                    // Adding 0.5 measures from each pixel's middle: a blob of (3,4) and (4,4) sums
                    // to 8.0 and 9.0, giving a center at (4.0, 4.5) with pixelCount 2.
                    sumX += px + 0.5D;
                    sumY += py + 0.5D;

                    // All eight neighbours count, so pixels touching only at a corner join the
                    // same blob.
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dx = -1; dx <= 1; dx++) {
                            if (dx == 0 && dy == 0) {
                                continue;
                            }
                            int nx = px + dx;
                            int ny = py + dy;
                            // Without this bounds check the flat index would let a blob on the
                            // right edge wrap onto the next row's left edge.
                            if (nx < 0 || nx >= width || ny < 0 || ny >= height) {
                                continue;
                            }
                            int nextIndex = ny * width + nx;
                            if (!marker[nextIndex] || visited[nextIndex]) {
                                continue;
                            }
                            visited[nextIndex] = true;
                            queue.add(new int[] { nx, ny });
                        }
                    }
                }

                // pixelCount is at least 1 because the start pixel is always counted, so the
                // division cannot be by zero. Centers come out in row-major order of each blob's
                // first scanned pixel.
                centers.add(new NanoGeoArmorModePulseCenterSet.Center((float)(sumX / pixelCount), (float)(sumY / pixelCount), pixelCount));
            }
        }

        return new NanoGeoArmorModePulseCenterSet(
                OVERLAY_TEXTURE.toString(),
                MARKER_TEXTURE.toString(),
                width,
                height,
                List.copyOf(centers)
        );
    }

    /**
     * These member names are the ones parse in NanoGeoArmorModePulseCenters reads back; it ignores
     * source and red_threshold.
     */
    private static JsonObject toJson(NanoGeoArmorModePulseCenterSet centerSet, int width, int height) {
        JsonObject root = new JsonObject();
        root.addProperty("texture", OVERLAY_TEXTURE.toString());
        root.addProperty("marker_texture", MARKER_TEXTURE.toString());
        root.addProperty("texture_width", width);
        root.addProperty("texture_height", height);
        root.addProperty("source", "red_pixel_markers");

        JsonObject threshold = new JsonObject();
        threshold.addProperty("r_min", R_MIN);
        threshold.addProperty("g_max", G_MAX);
        threshold.addProperty("b_max", B_MAX);
        threshold.addProperty("a_min", A_MIN);
        root.add("red_threshold", threshold);

        JsonArray centers = new JsonArray();
        for (NanoGeoArmorModePulseCenterSet.Center center : centerSet.centers()) {
            JsonObject centerObject = new JsonObject();
            centerObject.addProperty("x", center.x());
            centerObject.addProperty("y", center.y());
            centerObject.addProperty("pixel_count", center.pixelCount());
            centers.add(centerObject);
        }
        root.add("centers", centers);
        return root;
    }

    /**
     * Every exception is swallowed, so a missing or read-only source tree never stops
     * extractAndWrite.
     */
    private static void writeResourceCopy(JsonObject json) {
        try {
            Files.createDirectories(RESOURCE_OUTPUT_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(RESOURCE_OUTPUT_PATH, StandardCharsets.UTF_8)) {
                GSON.toJson(json, writer);
            }
        } catch (Exception ignored) {
            // Best effort; the config copy has already been written.
        }
    }

    private static int countMarkerPixels(BufferedImage image) {
        int count = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (isRedMarker(image.getRGB(x, y))) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * getRGB yields packed ARGB: 0xFFF01010 splits into a=255, r=240, g=16, b=16 and passes all
     * four limits, while the same color with r=239 would fail.
     */
    private static boolean isRedMarker(int argb) {
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >>> 16) & 0xFF;
        int g = (argb >>> 8) & 0xFF;
        int b = argb & 0xFF;
        return r >= R_MIN && g <= G_MAX && b <= B_MAX && a >= A_MIN;
    }

    public record ExtractionResult(int centerCount, int markerPixelCount, Path outputPath) {
    }
}
