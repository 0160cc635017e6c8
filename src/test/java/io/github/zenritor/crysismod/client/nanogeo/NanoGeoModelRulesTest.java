/*
 * Exercises the NanoGeo model pipeline against JSON written into a temporary directory and served
 * through a minimal ResourceManager. It covers the loader's error messages for malformed geometry,
 * the unit, axis and angle conversion done while baking, and the UV coverage mask built from baked
 * quads. Tests that bake their own model put it on the baked model cache's preload list and run
 * the reload in place. Each then reloads the shipped suit in finally, so other tests still find
 * it.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletionException;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules under the NanoGeo model: loader errors, geo-to-model coordinates, UV coverage. */
class NanoGeoModelRulesTest {
    /**
     * One valid bone with a single 1x1x1 box-UV cube; listing it twice in one bones array triggers
     * the duplicate-name error.
     */
    private static final String GOOD_BONE = "{\"name\":\"b\",\"pivot\":[0,0,0],\"cubes\":[{\"origin\":[0,0,0],\"size\":[1,1,1],\"uv\":[0,0]}]}";

    @TempDir
    Path pack;

    @BeforeAll
    static void host() throws Exception {
        NanoGeoTestHost.start();
    }

    @Test
    void loaderRejectsBadModelsWithTheReason() throws Exception {
        // Each key is a model document and each value a fragment the loader's message must
        // contain; every case is written to the same bad.json, overwriting the previous one.
        Map<String, String> bad = Map.of(
                "{\"minecraft:geometry\":[]}", "minecraft:geometry is empty",
                geometry("[" + GOOD_BONE + "," + GOOD_BONE + "]"), "Duplicate bone name: b",
                geometry("[{\"name\":\"c\",\"parent\":\"nobody\"}]"), "unknown parent nobody",
                geometry("[{\"name\":\"c\",\"cubes\":[{\"origin\":[0,0,0],\"size\":[1,1,1]}]}]"), "Cube is missing uv",
                geometry("[{\"name\":\"c\",\"cubes\":[{\"origin\":[0,0],\"size\":[1,1,1],\"uv\":[0,0]}]}]"), "origin must contain 3 elements",
                "{\"minecraft:geometry\":[{\"bones\":[]}]}", "Required object field missing: description",
                "{not json", "Failed to parse model");
        NanoGeoModelLoader loader = new NanoGeoModelLoader();
        for (Map.Entry<String, String> entry : bad.entrySet()) {
            ResourceLocation model = write("bad.json", entry.getKey());
            IllegalStateException error = assertThrows(IllegalStateException.class, () -> loader.load(resources(), model), entry.getKey());
            assertTrue(error.getMessage().contains(entry.getValue()), error.getMessage() + " should name " + entry.getValue());
        }
        // A location with no file makes resources() return empty, which the loader reports as a
        // missing resource.
        assertTrue(assertThrows(IllegalStateException.class, () -> loader.load(resources(), new ResourceLocation("crysismod", "nanogeo/missing.json")))
                .getMessage().contains("Model resource not found"));

        // On a reload the failure surfaces from the reload future.
        ResourceLocation model = write("bad.json", geometry("[" + GOOD_BONE + "," + GOOD_BONE + "]"));
        try {
            NanoGeoBakedModelCache.INSTANCE.setPreloadModels(List.of(model));
            // join surfaces the loader's failure wrapped in a CompletionException, which is why
            // the message is read from getCause below.
            CompletionException failed = assertThrows(CompletionException.class, () -> NanoGeoBakedModelCache.INSTANCE
                    .m_5540_(NanoGeoTestHost.NOW, resources(), null, null, Runnable::run, Runnable::run).join());
            assertTrue(failed.getCause().getMessage().contains("Duplicate bone name"));
        } finally {
            // Restores the shipped suit as the preload list and baked model for the tests that
            // follow.
            NanoGeoTestHost.reloadModels(ResourceManager.CLASSPATH);
        }
    }

    @Test
    void bakingConvertsGeoUnitsAxesAndDegreesToModelSpace() throws Exception {
        // A pivot, rotations in degrees and a cube offset 2 on X with size 3x1x2 make each
        // conversion visible in the baked numbers.
        ResourceLocation model = write("coords.json", geometry("[{\"name\":\"b\",\"pivot\":[4,24,-2],\"rotation\":[90,45,30],"
                + "\"cubes\":[{\"origin\":[2,0,0],\"size\":[3,1,2],\"uv\":[0,0]}]}]"));
        try {
            NanoGeoBakedModelCache.INSTANCE.setPreloadModels(List.of(model));
            NanoGeoBakedModelCache.INSTANCE.m_5540_(NanoGeoTestHost.NOW, resources(), null, null, Runnable::run, Runnable::run).join();
            NanoGeoBakedModel.NanoGeoBakedBone bone = NanoGeoBakedModelCache.INSTANCE.getBakedModel(model).orElseThrow().bakedBonesByName().get("b");
            // Geo X points the other way: pivot X and the X and Y rotations change sign, Z does not.
            assertArrayEquals(new float[] { -4.0F, 24.0F, -2.0F }, new float[] { bone.pivotX(), bone.pivotY(), bone.pivotZ() });
            assertArrayEquals(new float[] { (float) Math.toRadians(-90), (float) Math.toRadians(-45), (float) Math.toRadians(30) },
                    new float[] { bone.rotationX(), bone.rotationY(), bone.rotationZ() }, 1.0e-6F);
            // Cube corners in 1/16 units, mirrored on X: origin 2 with size 3 spans -5..-2.
            float minX = Float.MAX_VALUE;
            // Starts at the most negative float rather than Float.MIN_VALUE, which is the smallest
            // positive value.
            float maxX = -Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;
            float maxZ = -Float.MAX_VALUE;
            List<NanoGeoBakedModel.NanoGeoBakedQuad> quads = bone.cubes().get(0).quads();
            assertEquals(6, quads.size());
            for (NanoGeoBakedModel.NanoGeoBakedQuad quad : quads) {
                // positions() is a flat array of x, y, z triples, so the stride is 3.
                for (int i = 0; i < quad.positions().length; i += 3) {
                    minX = Math.min(minX, quad.positions()[i]);
                    maxX = Math.max(maxX, quad.positions()[i]);
                    maxY = Math.max(maxY, quad.positions()[i + 1]);
                    maxZ = Math.max(maxZ, quad.positions()[i + 2]);
                }
            }
            // Geo X 2..5 mirrors to -5..-2 and is divided by 16; Y 0..1 gives a top at 1/16, and Z
            // 0..2 a far side at 2/16.
            assertArrayEquals(new float[] { -5 / 16F, -2 / 16F, 1 / 16F, 2 / 16F }, new float[] { minX, maxX, maxY, maxZ }, 1.0e-6F);
        } finally {
            NanoGeoTestHost.reloadModels(ResourceManager.CLASSPATH);
        }
    }

    @Test
    void uvCoverageMaskMarksTheTexelsTheBakedQuadsSample() throws Exception {
        NanoGeoBakedModel suit = NanoGeoArmorModeUvCoverageMask.currentModel();
        // Shipped suit: eight box-UV cubes, none overlapping in UV; each covers 2(xz + zy + xy) texels.
        NanoGeoArmorModeUvCoverageMask.Coverage coverage = NanoGeoArmorModeUvCoverageMask.build(suit, 64, 64);
        // Eight cubes with six faces each give 48 quads.
        assertEquals(48, coverage.quadCount());
        // The mask sum matches the reported count, so each covered texel holds 1 and is counted
        // once.
        assertEquals(1888, coverage.coveredPixelCount());
        assertEquals(1888, count(coverage.mask()));
        assertEquals(1, coverage.mask()[8]);            // helmet top face starts at u = 8
        assertEquals(0, coverage.mask()[0]);            // the unused corner of the box unwrap
        assertEquals(0, coverage.mask()[63 * 64 + 63]);
        // Twice the resolution: every texel becomes four.
        assertEquals(4 * 1888, NanoGeoArmorModeUvCoverageMask.build(suit, 128, 128).coveredPixelCount());

        // Per-face UV: a rotated face covers the same texels; a face thinner than a texel centre covers none.
        ResourceLocation model = write("faces.json", geometry("[{\"name\":\"b\",\"cubes\":[{\"origin\":[0,0,0],\"size\":[1,1,1],\"uv\":{"
                + "\"north\":{\"uv\":[4,4],\"uv_size\":[8,4],\"uv_rotation\":90},"
                + "\"south\":{\"uv\":[20,4],\"uv_size\":[8,4]},"
                + "\"up\":{\"uv\":[40,40],\"uv_size\":[0.2,0.2]}}}]}]"));
        NanoGeoBakedModel faces;
        try {
            NanoGeoBakedModelCache.INSTANCE.setPreloadModels(List.of(model));
            NanoGeoBakedModelCache.INSTANCE.m_5540_(NanoGeoTestHost.NOW, resources(), null, null, Runnable::run, Runnable::run).join();
            // Kept in a local because the finally block bakes the suit again before faces is
            // measured.
            faces = NanoGeoBakedModelCache.INSTANCE.getBakedModelOrNull(model);
            assertEquals(null, NanoGeoArmorModeUvCoverageMask.currentModel(), "the suit is not loaded now");
        } finally {
            NanoGeoTestHost.reloadModels(ResourceManager.CLASSPATH);
        }
        NanoGeoArmorModeUvCoverageMask.Coverage faceCoverage = NanoGeoArmorModeUvCoverageMask.build(faces, 64, 64);
        // Only north, south and up are given, so the cube bakes three quads.
        assertEquals(3, faceCoverage.quadCount());
        // North and south each cover 8x4 = 32 texels, and the 0.2-wide up face contains no texel
        // centre: 64 in all.
        assertEquals(64, faceCoverage.coveredPixelCount());
        // Row 4, column 4 is the first texel of the rotated north rectangle (u 4..12, v 4..8), and
        // row 7, column 11 is its last.
        assertEquals(1, faceCoverage.mask()[4 * 64 + 4]);
        assertEquals(1, faceCoverage.mask()[7 * 64 + 11]);
        // Row 8 lies just past v 4..8, so it stays uncovered.
        assertEquals(0, faceCoverage.mask()[8 * 64 + 4]);
        // A null model yields an empty mask rather than an error.
        assertEquals(0, NanoGeoArmorModeUvCoverageMask.build(null, 8, 8).coveredPixelCount());
    }

    /**
     * Wraps a bones array in a single geometry entry with a description and a 64x64 texture size.
     */
    private static String geometry(String bones) {
        return "{\"format_version\":\"1.12.0\",\"minecraft:geometry\":[{\"description\":{\"identifier\":\"geometry.test\","
                + "\"texture_width\":64,\"texture_height\":64},\"bones\":" + bones + "}]}";
    }

    /**
     * Files land flat in the temp directory, and the returned location adds the nanogeo/ prefix
     * that resources() strips again.
     */
    private ResourceLocation write(String name, String json) throws IOException {
        Files.writeString(pack.resolve(name), json, StandardCharsets.UTF_8);
        return new ResourceLocation("crysismod", "nanogeo/" + name);
    }

    /**
     * Only m_213713_ is overridden; it maps a location to a file in the temp directory and returns
     * empty when no such file exists.
     */
    private ResourceManager resources() {
        return new ResourceManager() {
            @Override
            public Optional<Resource> m_213713_(ResourceLocation location) {
                Path file = pack.resolve(location.m_135815_().substring("nanogeo/".length()));
                if (!Files.isRegularFile(file)) {
                    return Optional.empty();
                }
                try {
                    return Optional.of(new Resource(file.toUri().toURL()));
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }
        };
    }

    /**
     * Sums the mask bytes; with values of 0 or 1 this equals the covered texel count.
     */
    private static int count(byte[] mask) {
        int covered = 0;
        for (byte value : mask) {
            covered += value;
        }
        return covered;
    }
}
