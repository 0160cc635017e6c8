package io.github.zenritor.crysismod.client.nanogeo;

import net.minecraft.resources.ResourceLocation;

/**
 * Marks which texels of the armor texture the baked nanosuit model actually samples, by
 * rasterising every baked quad's UV polygon into a width x height mask. A texel counts as covered
 * when its center lies inside (or on the edge of) at least one quad's UV polygon.
 */
public final class NanoGeoArmorModeUvCoverageMask {
    public static final ResourceLocation MODEL_RESOURCE = new ResourceLocation("crysismod", "nanogeo/nanosuit_armor.json");

    private NanoGeoArmorModeUvCoverageMask() {
    }

    /**
     * The baked nanosuit model from the cache, or null while it is not loaded.
     */
    public static NanoGeoBakedModel currentModel() {
        return NanoGeoBakedModelCache.INSTANCE.getBakedModelOrNull(MODEL_RESOURCE);
    }

    /**
     * Row-major mask (index y * width + x), 1 for a covered texel and 0 otherwise. quadCount is the
     * number of quads rasterised, whether or not they covered a texel center.
     */
    public static Coverage build(NanoGeoBakedModel model, int width, int height) {
        int safeWidth = Math.max(0, width);
        int safeHeight = Math.max(0, height);
        // A width or height of zero gives an empty mask, and both counts stay zero.
        byte[] mask = new byte[safeWidth * safeHeight];
        // counts[0] holds the quad count and counts[1] the newly covered texels. Coverage takes
        // them in the opposite order.
        int[] counts = new int[2];
        if (model != null && mask.length > 0) {
            for (NanoGeoBakedModel.NanoGeoBakedBone bone : model.rootBones()) {
                rasteriseBone(bone, mask, safeWidth, safeHeight, counts);
            }
        }
        return new Coverage(mask, counts[1], counts[0]);
    }

    private static void rasteriseBone(NanoGeoBakedModel.NanoGeoBakedBone bone, byte[] mask, int width, int height, int[] counts) {
        for (NanoGeoBakedModel.NanoGeoBakedCube cube : bone.cubes()) {
            for (NanoGeoBakedModel.NanoGeoBakedQuad quad : cube.quads()) {
                float[] uvs = quad.uvs();
                // Quads with fewer than three UV pairs are skipped and not counted.
                if (uvs == null || uvs.length < 6) {
                    continue;
                }
                counts[0]++;
                counts[1] += rasteriseQuad(uvs, mask, width, height);
            }
        }
        for (NanoGeoBakedModel.NanoGeoBakedBone child : bone.children()) {
            rasteriseBone(child, mask, width, height, counts);
        }
    }

    /**
     * Returns how many texels this quad newly marked.
     */
    private static int rasteriseQuad(float[] uvs, byte[] mask, int width, int height) {
        int vertexCount = uvs.length / 2;
        float[] px = new float[vertexCount];
        float[] py = new float[vertexCount];
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < vertexCount; i++) {
            // UVs are fractions of the texture: u = 0.25 on width 64 maps to x = 16.
            px[i] = uvs[i * 2] * width;
            py[i] = uvs[i * 2 + 1] * height;
            minX = Math.min(minX, px[i]);
            minY = Math.min(minY, py[i]);
            maxX = Math.max(maxX, px[i]);
            maxY = Math.max(maxY, py[i]);
        }
        // A NaN or infinite UV skips the quad, but the quad still counts toward quadCount.
        if (!Float.isFinite(minX) || !Float.isFinite(minY) || !Float.isFinite(maxX) || !Float.isFinite(maxY)) {
            return 0;
        }
        // Texel x has its center at x + 0.5, so the first center at or past minX is ceil(minX - 0.5).
        int x0 = Math.max(0, (int) Math.ceil(minX - 0.5F));
        // With minX 3.2 and maxX 7.0 the candidates are texels 3 to 6, whose centers 3.5 to 6.5
        // lie inside the range.
        int x1 = Math.min(width - 1, (int) Math.floor(maxX - 0.5F));
        int y0 = Math.max(0, (int) Math.ceil(minY - 0.5F));
        int y1 = Math.min(height - 1, (int) Math.floor(maxY - 0.5F));
        int marked = 0;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                int index = y * width + x;
                // A texel already marked is skipped. Overlapping quads count it only once, so
                // coveredPixelCount equals the number of ones in the mask.
                if (mask[index] != 0) {
                    continue;
                }
                if (contains(px, py, x + 0.5F, y + 0.5F)) {
                    mask[index] = 1;
                    marked++;
                }
            }
        }
        return marked;
    }

    /**
     * Point in convex or simple polygon: inside when the point is on an edge or the crossing count
     * is odd.
     */
    private static boolean contains(float[] px, float[] py, float x, float y) {
        boolean inside = false;
        int n = px.length;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            float xi = px[i];
            float yi = py[i];
            float xj = px[j];
            float yj = py[j];
            float cross = (xj - xi) * (y - yi) - (yj - yi) * (x - xi);
            // Centers within 1e-4 of an edge count as inside. A texel center lying on an edge
            // shared by two quads is then marked even where the crossing test leaves it out.
            if (Math.abs(cross) < 1.0e-4F
                    && x >= Math.min(xi, xj) - 1.0e-4F && x <= Math.max(xi, xj) + 1.0e-4F
                    && y >= Math.min(yi, yj) - 1.0e-4F && y <= Math.max(yi, yj) + 1.0e-4F) {
                return true;
            }
            // The half-open test ignores horizontal edges and counts a shared vertex once. Where
            // the division runs, yj - yi is never zero.
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    public record Coverage(byte[] mask, int coveredPixelCount, int quadCount) {
    }
}
