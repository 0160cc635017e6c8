/*
 * Loads a configured list of model resources during a client resource reload. Each one is parsed
 * by NanoGeoModelLoader and baked into a NanoGeoBakedModel, and both forms are kept in two
 * concurrent maps keyed by resource. setPreloadModels must run before the reload so the background
 * task sees the list. Each reload clears both maps first, so a model's lookups miss until it has
 * been rebuilt. Baking walks the bone tree recursively and turns each cube into up to six quads,
 * whose 12 position floats and 8 UV floats use the same corner order. Config flags add load
 * summaries and per-cube UV diagnostics to the log.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

public final class NanoGeoBakedModelCache implements PreparableReloadListener {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The single shared instance, since the constructor is private. It is both the registered
     * reload listener and the object renderers read from.
     */
    public static final NanoGeoBakedModelCache INSTANCE = new NanoGeoBakedModelCache();

    private final NanoGeoModelLoader modelLoader = new NanoGeoModelLoader();
    /**
     * Filled in the same reload loop as bakedModels, with the parsed entry stored just before the
     * baked one. ConcurrentHashMap lets other threads read while the background reload writes.
     */
    private final Map<ResourceLocation, NanoGeoModel> parsedModels = new ConcurrentHashMap<>();
    private final Map<ResourceLocation, NanoGeoBakedModel> bakedModels = new ConcurrentHashMap<>();

    /**
     * Volatile so the background reload thread sees a list set on another thread. An empty list
     * means a reload only clears the caches.
     */
    private volatile List<ResourceLocation> preloadModels = List.of();

    private NanoGeoBakedModelCache() {}

    public void setPreloadModels(List<ResourceLocation> modelResources) {
        // The copy keeps later changes to the caller's list out of the cache. List.copyOf throws
        // on a null element.
        this.preloadModels = List.copyOf(modelResources);
    }

    public Optional<NanoGeoBakedModel> getBakedModel(ResourceLocation modelResource) {
        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.MAP_LOOKUPS);
        return Optional.ofNullable(bakedModels.get(modelResource));
    }

    /**
     * Same lookup as getBakedModel, but it also times the lookup and counts a hit or a miss. It
     * returns null rather than an Optional.
     */
    public NanoGeoBakedModel getBakedModelOrNull(ResourceLocation modelResource) {
        long sectionStart = NanoGeoProfiler.INSTANCE.beginSection(NanoGeoProfilerSection.MODEL_CACHE_LOOKUP);
        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.MAP_LOOKUPS);
        NanoGeoBakedModel bakedModel = bakedModels.get(modelResource);
        if (bakedModel == null) {
            NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.MODEL_CACHE_MISSES);
        } else {
            NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.MODEL_CACHE_HITS);
        }
        NanoGeoProfiler.INSTANCE.endSection(NanoGeoProfilerSection.MODEL_CACHE_LOOKUP, sectionStart);
        return bakedModel;
    }

    public Optional<NanoGeoModel> getParsedModel(ResourceLocation modelResource) {
        NanoGeoProfiler.INSTANCE.incrementCounter(NanoGeoProfiler.Counter.MAP_LOOKUPS);
        return Optional.ofNullable(parsedModels.get(modelResource));
    }

    /**
     * Both maps are emptied together, so a parsed model never outlives its baked form here.
     */
    public void clear() {
        parsedModels.clear();
        bakedModels.clear();
    }

    /**
     * Reload entry point. All parsing and baking runs on the background executor, then the barrier
     * future is awaited, and the game-thread stage does nothing.
     */
    @Override
    public CompletableFuture<Void> m_5540_(
            PreparableReloadListener.PreparationBarrier barrier,
            ResourceManager manager,
            ProfilerFiller prepareProfiler,
            ProfilerFiller applyProfiler,
            Executor backgroundExecutor,
            Executor gameExecutor
    ) {
        return CompletableFuture.runAsync(() -> {
                    // Clearing before loading means a renderer that reads during the reload sees
                    // misses rather than stale models.
                    clear();
                    for (ResourceLocation modelResource : preloadModels) {
                        // If loading or baking throws, the loop stops and the returned future
                        // completes exceptionally. Models later in the list are then not cached.
                        NanoGeoModel parsed = modelLoader.load(manager, modelResource);
                        NanoGeoBakedModel baked = bake(parsed);
                        parsedModels.put(modelResource, parsed);
                        bakedModels.put(modelResource, baked);
                        if (NanoGeoClientConfig.nanoGeoLogModelLoad()) {
                            UvStats uvStats = collectUvStats(parsed);
                            LOGGER.info("[CrysisMod][NanoGeo] Loaded model {} (id={}, bones={}, texture={}x{}, cubes={}, perFaceUv={}, boxUv={})",
                                    modelResource,
                                    parsed.identifier(),
                                    parsed.bonesByName().size(),
                                    parsed.textureWidth(),
                                    parsed.textureHeight(),
                                    uvStats.cubeCount(),
                                    uvStats.perFaceCubeCount(),
                                    uvStats.boxCubeCount()
                            );
                        }
                        if (NanoGeoClientConfig.nanoGeoDebugUv()
                                && NanoGeoClientConfig.nanoGeoDebugUvLogCubes()) {
                            logUvCubeDiagnostics(modelResource, parsed);
                        }
                        if (NanoGeoClientConfig.nanoGeoDebugLogResources()) {
                            LOGGER.info(
                                    "[CrysisMod][NanoGeo] Resource debug model={} identifier={} textureSize={}x{} bones={} rootBones={}",
                                    modelResource,
                                    parsed.identifier(),
                                    parsed.textureWidth(),
                                    parsed.textureHeight(),
                                    parsed.bonesByName().size(),
                                    parsed.rootBones().size()
                            );
                        }
                    }
                }, backgroundExecutor)
                .thenCompose(barrier::m_6769_)
                .thenRunAsync(() -> {
                }, gameExecutor);
    }

    /**
     * Bakes every root bone in order, sharing one name map and one id counter across the whole
     * tree. The final counter value becomes the bone count passed to the baked model.
     */
    private NanoGeoBakedModel bake(NanoGeoModel model) {
        Map<String, NanoGeoBakedModel.NanoGeoBakedBone> byName = new HashMap<>();
        List<NanoGeoBakedModel.NanoGeoBakedBone> rootBones = new ArrayList<>();
        // A one-element array acts as a mutable counter that the recursive bakeBone calls all
        // advance.
        int[] nextBoneId = new int[]{0};

        for (NanoGeoBone bone : model.rootBones()) {
            rootBones.add(bakeBone(model, bone, byName, nextBoneId));
        }

        return new NanoGeoBakedModel(
                model,
                Collections.unmodifiableList(rootBones),
                Collections.unmodifiableMap(byName),
                nextBoneId[0]
        );
    }

    /**
     * Cubes and children are baked before this bone takes its id, so ids are post-order. For a
     * root with children A and B, A=0, B=1 and root=2, with a count of 3.
     */
    private NanoGeoBakedModel.NanoGeoBakedBone bakeBone(
            NanoGeoModel model,
            NanoGeoBone bone,
            Map<String, NanoGeoBakedModel.NanoGeoBakedBone> byName,
            int[] nextBoneId
    ) {
        List<NanoGeoBakedModel.NanoGeoBakedCube> cubes = new ArrayList<>(bone.cubes().size());
        for (NanoGeoCube cube : bone.cubes()) {
            cubes.add(bakeCube(model, cube));
        }
        List<NanoGeoBakedModel.NanoGeoBakedBone> children = new ArrayList<>(bone.children().size());
        for (NanoGeoBone child : bone.children()) {
            children.add(bakeBone(model, child, byName, nextBoneId));
        }

        NanoGeoBakedModel.NanoGeoBakedBone bakedBone = new NanoGeoBakedModel.NanoGeoBakedBone(
                nextBoneId[0]++,
                bone.name(),
                bone.parentName(),
                NanoGeoCoordinateSystem.geoPivotX(bone.pivotX()),
                NanoGeoCoordinateSystem.geoPivotY(bone.pivotY()),
                NanoGeoCoordinateSystem.geoPivotZ(bone.pivotZ()),
                NanoGeoCoordinateSystem.geoBoneRotationXRad(bone.rotationX()),
                NanoGeoCoordinateSystem.geoBoneRotationYRad(bone.rotationY()),
                NanoGeoCoordinateSystem.geoBoneRotationZRad(bone.rotationZ()),
                Collections.unmodifiableList(cubes),
                Collections.unmodifiableList(children)
        );

        // A later bone with the same name replaces an earlier one in the map. Because of the
        // post-order walk, a parent replaces a same-named child.
        byName.put(bone.name(), bakedBone);
        return bakedBone;
    }

    private NanoGeoBakedModel.NanoGeoBakedCube bakeCube(NanoGeoModel model, NanoGeoCube cube) {
        float inflate = NanoGeoCoordinateSystem.modelUnits(cube.inflate());

        // X is mirrored, so the cube's far edge becomes its new minimum. For example, origin 1
        // with size 3 spans 1..4, which becomes -4..-1, so originX is -(1+3) = -4 before unit
        // scaling.
        float originX = NanoGeoCoordinateSystem.modelUnits(-(cube.originX() + cube.sizeX()));
        float originY = NanoGeoCoordinateSystem.modelUnits(cube.originY());
        float originZ = NanoGeoCoordinateSystem.modelUnits(cube.originZ());
        float sizeX = NanoGeoCoordinateSystem.modelUnits(cube.sizeX());
        float sizeY = NanoGeoCoordinateSystem.modelUnits(cube.sizeY());
        float sizeZ = NanoGeoCoordinateSystem.modelUnits(cube.sizeZ());

        // Inflate grows the box by the same amount on every side. A negative inflate shrinks it.
        float x1 = originX - inflate;
        float y1 = originY - inflate;
        float z1 = originZ - inflate;
        float x2 = originX + sizeX + inflate;
        float y2 = originY + sizeY + inflate;
        float z2 = originZ + sizeZ + inflate;

        List<NanoGeoBakedModel.NanoGeoBakedQuad> quads = new ArrayList<>(6);

        // A null quad for a missing per-face UV is dropped, so a cube can end up with fewer than
        // six quads.
        addQuad(quads, bakeQuad(model, cube, Direction.WEST, x1, y1, z1, x2, y2, z2));
        addQuad(quads, bakeQuad(model, cube, Direction.EAST, x1, y1, z1, x2, y2, z2));
        addQuad(quads, bakeQuad(model, cube, Direction.NORTH, x1, y1, z1, x2, y2, z2));
        addQuad(quads, bakeQuad(model, cube, Direction.SOUTH, x1, y1, z1, x2, y2, z2));
        addQuad(quads, bakeQuad(model, cube, Direction.UP, x1, y1, z1, x2, y2, z2));
        addQuad(quads, bakeQuad(model, cube, Direction.DOWN, x1, y1, z1, x2, y2, z2));

        return new NanoGeoBakedModel.NanoGeoBakedCube(
                NanoGeoCoordinateSystem.geoPivotX(cube.pivotX()),
                NanoGeoCoordinateSystem.geoPivotY(cube.pivotY()),
                NanoGeoCoordinateSystem.geoPivotZ(cube.pivotZ()),
                NanoGeoCoordinateSystem.geoBoneRotationXRad(cube.rotationX()),
                NanoGeoCoordinateSystem.geoBoneRotationYRad(cube.rotationY()),
                NanoGeoCoordinateSystem.geoBoneRotationZRad(cube.rotationZ()),
                Collections.unmodifiableList(quads)
        );
    }

    private void addQuad(List<NanoGeoBakedModel.NanoGeoBakedQuad> quads, NanoGeoBakedModel.NanoGeoBakedQuad quad) {
        if (quad != null) {
            quads.add(quad);
        }
    }

    /**
     * Returns null when the face has no UV rectangle. Positions and UVs are built separately but
     * share the same four-corner order.
     */
    private NanoGeoBakedModel.NanoGeoBakedQuad bakeQuad(
            NanoGeoModel model,
            NanoGeoCube cube,
            Direction direction,
            float x1,
            float y1,
            float z1,
            float x2,
            float y2,
            float z2
    ) {
        FaceUv faceUv = resolveFaceUv(cube, direction);
        if (faceUv == null) {
            return null;
        }

        float[] pos = buildQuadPositions(direction, cube.mirror(), faceUv.source(), x1, y1, z1, x2, y2, z2);
        float[] uv = resolveQuadUvs(model, direction, faceUv, cube.mirror());

        return new NanoGeoBakedModel.NanoGeoBakedQuad(
                direction,
                direction.m_122429_(),
                direction.m_122430_(),
                direction.m_122431_(),
                pos,
                uv
        );
    }

    private FaceUv resolveFaceUv(NanoGeoCube cube, Direction direction) {
        // Box UV layout uses whole texels: a size of 4.5 lays out as 4.
        float sx = (float) Math.floor(cube.sizeX());
        float sy = (float) Math.floor(cube.sizeY());
        float sz = (float) Math.floor(cube.sizeZ());

        if (cube.uvMode() == NanoGeoCube.NanoGeoUvMode.PER_FACE) {
            NanoGeoCube.NanoGeoFaceUv faceUv = cube.faceUvs().get(direction);
            if (faceUv == null) {
                // A per-face cube with no entry for this direction yields no quad.
                return null;
            }
            return new FaceUv(faceUv.u(), faceUv.v(), faceUv.uSize(), faceUv.vSize(), faceUv.uvRotation(), UvSource.PER_FACE);
        }

        float u = cube.boxUvU();
        float v = cube.boxUvV();

        // Standard box unwrap. With u=0, v=0 and size 4x6x2, it gives EAST at (0,2), NORTH at
        // (2,2), WEST at (6,2) and SOUTH at (8,2), all 6 high. UP is at (2,0) and DOWN at (6,2).
        return switch (direction) {
            case WEST -> new FaceUv(u + sz + sx, v + sz, sz, sy, 0, UvSource.BOX);
            case EAST -> new FaceUv(u, v + sz, sz, sy, 0, UvSource.BOX);
            case NORTH -> new FaceUv(u + sz, v + sz, sx, sy, 0, UvSource.BOX);
            case SOUTH -> new FaceUv(u + sz + sx + sz, v + sz, sx, sy, 0, UvSource.BOX);
            case UP -> new FaceUv(u + sz, v, sx, sz, 0, UvSource.BOX);
            // The negative vSize makes DOWN read upward. In the example above, DOWN spans v from 2
            // back to 0.
            case DOWN -> new FaceUv(u + sz + sx, v + sz, sx, -sz, 0, UvSource.BOX);
        };
    }

    private float[] resolveQuadUvs(
            NanoGeoModel model,
            Direction direction,
            FaceUv faceUv,
            boolean mirror
    ) {
        // Clamping to at least 1 avoids dividing by zero when the texture size is 0 or negative.
        float tw = Math.max(1.0F, model.textureWidth());
        float th = Math.max(1.0F, model.textureHeight());
        return normalizeFaceUv(faceUv, tw, th, mirror);
    }

    private float[] normalizeFaceUv(FaceUv faceUv, float tw, float th, boolean mirror) {
        // Worked example on a 64x32 texture with u=8, v=2 and size 4x6: u0=0.125, v0=0.0625,
        // u1=0.1875 and v1=0.25. Without mirror, u0 and u1 are then swapped.
        float u0 = faceUv.u() / tw;
        float v0 = faceUv.v() / th;
        float u1 = (faceUv.u() + faceUv.uSize()) / tw;
        float v1 = (faceUv.v() + faceUv.vSize()) / th;

        // Unmirrored faces flip U; mirrored faces keep the raw U order.
        if (!mirror) {
            float tmp = u0;
            u0 = u1;
            u1 = tmp;
        }
        return rotateUvCorners(u0, v0, u1, v1, faceUv.uvRotation());
    }

    /**
     * Returns four (u,v) pairs, one per quad corner. Each rotation shifts which corner of the
     * rectangle the first vertex gets. Values that are not 90, 180 or 270 after normalizing use
     * the unrotated order.
     */
    private float[] rotateUvCorners(float u0, float v0, float u1, float v1, int uvRotationDegrees) {
        int rotation = normalizeUvRotation(uvRotationDegrees);
        return switch (rotation) {
            case 90 -> new float[]{u1, v0, u1, v1, u0, v1, u0, v0};
            case 180 -> new float[]{u1, v1, u0, v1, u0, v0, u1, v0};
            case 270 -> new float[]{u0, v1, u0, v0, u1, v0, u1, v1};
            default -> new float[]{u0, v0, u1, v0, u1, v1, u0, v1};
        };
    }

    private int normalizeUvRotation(int rawRotationDegrees) {
        // Java's % keeps the sign, so -90 becomes 270 here, and 450 becomes 90.
        int rotation = rawRotationDegrees % 360;
        if (rotation < 0) {
            rotation += 360;
        }
        return rotation;
    }

    private float[] buildQuadPositions(
            Direction direction,
            boolean mirror,
            UvSource uvSource,
            float x1Raw,
            float y1Raw,
            float z1Raw,
            float x2Raw,
            float y2Raw,
            float z2Raw
    ) {
        // Order the bounds so the 1-corner is always the minimum.
        float x1 = Math.min(x1Raw, x2Raw);
        float x2 = Math.max(x1Raw, x2Raw);
        float y1 = Math.min(y1Raw, y2Raw);
        float y2 = Math.max(y1Raw, y2Raw);
        float z1 = Math.min(z1Raw, z2Raw);
        float z2 = Math.max(z1Raw, z2Raw);

        // Left/Right means z1/z2 and Back/Front means x1/x2, so every corner of the box is one of
        // these eight.
        Vertex bottomLeftBack = new Vertex(x1, y1, z1);
        Vertex bottomRightBack = new Vertex(x1, y1, z2);
        Vertex topLeftBack = new Vertex(x1, y2, z1);
        Vertex topRightBack = new Vertex(x1, y2, z2);
        Vertex topLeftFront = new Vertex(x2, y2, z1);
        Vertex topRightFront = new Vertex(x2, y2, z2);
        Vertex bottomLeftFront = new Vertex(x2, y1, z1);
        Vertex bottomRightFront = new Vertex(x2, y1, z2);

        // Each face lists its corners in the order that rotateUvCorners assigns UV pairs to.
        Vertex[] quadWest = {topRightBack, topLeftBack, bottomLeftBack, bottomRightBack};
        Vertex[] quadEast = {topLeftFront, topRightFront, bottomRightFront, bottomLeftFront};
        Vertex[] quadNorth = {topLeftBack, topLeftFront, bottomLeftFront, bottomLeftBack};
        Vertex[] quadSouth = {topRightFront, topRightBack, bottomRightBack, bottomRightFront};
        Vertex[] quadUp = {topRightBack, topRightFront, topLeftFront, topLeftBack};
        Vertex[] quadDown = {bottomLeftBack, bottomLeftFront, bottomRightFront, bottomRightBack};

        // Mirroring always swaps the WEST and EAST vertex sets. UP and DOWN are swapped only for
        // per-face UVs, since the box layout already places those faces.
        boolean swapUpDownForMirror = mirror && uvSource == UvSource.PER_FACE;

        Vertex[] selected = switch (direction) {
            case WEST -> mirror ? quadEast : quadWest;
            case EAST -> mirror ? quadWest : quadEast;
            case NORTH -> quadNorth;
            case SOUTH -> quadSouth;
            case UP -> swapUpDownForMirror ? quadDown : quadUp;
            case DOWN -> swapUpDownForMirror ? quadUp : quadDown;
        };

        // Four corners times x, y and z gives 12 floats.
        float[] out = new float[12];
        for (int i = 0; i < selected.length; i++) {
            int idx = i * 3;
            out[idx] = selected[i].x;
            out[idx + 1] = selected[i].y;
            out[idx + 2] = selected[i].z;
        }
        return out;
    }

    /**
     * Walks the tree three times. Cubes whose mode is neither BOX nor PER_FACE count only toward
     * cubeCount.
     */
    private UvStats collectUvStats(NanoGeoModel model) {
        int cubeCount = 0;
        int boxCount = 0;
        int perFaceCount = 0;

        for (NanoGeoBone root : model.rootBones()) {
            cubeCount += countBoneCubes(root);
            boxCount += countBoneCubesByUvMode(root, NanoGeoCube.NanoGeoUvMode.BOX);
            perFaceCount += countBoneCubesByUvMode(root, NanoGeoCube.NanoGeoUvMode.PER_FACE);
        }

        return new UvStats(cubeCount, boxCount, perFaceCount);
    }

    private int countBoneCubes(NanoGeoBone bone) {
        int count = bone.cubes().size();
        for (NanoGeoBone child : bone.children()) {
            count += countBoneCubes(child);
        }
        return count;
    }

    private int countBoneCubesByUvMode(NanoGeoBone bone, NanoGeoCube.NanoGeoUvMode mode) {
        int count = 0;
        for (NanoGeoCube cube : bone.cubes()) {
            if (cube.uvMode() == mode) {
                count++;
            }
        }
        for (NanoGeoBone child : bone.children()) {
            count += countBoneCubesByUvMode(child, mode);
        }
        return count;
    }

    private void logUvCubeDiagnostics(ResourceLocation modelResource, NanoGeoModel model) {
        // The cap of 20 applies to the whole model, shared through the logged array across all
        // roots and recursion.
        final int maxCubeLogs = 20;
        final String focusBone = NanoGeoClientConfig.nanoGeoDebugLogUvForBone();
        int[] logged = new int[]{0};

        for (NanoGeoBone root : model.rootBones()) {
            logUvCubeDiagnostics(root, logged, maxCubeLogs, focusBone);
            if (logged[0] >= maxCubeLogs) {
                break;
            }
        }

        LOGGER.info(
                "[CrysisMod][NanoGeo][UV] {} debug cubes logged for {}{}",
                logged[0],
                modelResource,
                focusBone.isBlank() ? "" : " (boneFilter=" + focusBone + ")"
        );
    }

    private void logUvCubeDiagnostics(NanoGeoBone bone, int[] logged, int maxCubeLogs, String focusBone) {
        // A blank filter logs every bone. Otherwise only the bone with that exact name logs its
        // cubes.
        boolean boneAllowed = focusBone.isBlank() || focusBone.equals(bone.name());
        if (boneAllowed) {
            for (NanoGeoCube cube : bone.cubes()) {
                if (logged[0] >= maxCubeLogs) {
                    return;
                }

                Map<String, String> faceUvRectangles = new LinkedHashMap<>();
                // LinkedHashMap keeps the Direction.values() order in the logged faces. A face
                // without a UV shows as "missing".
                for (Direction direction : Direction.values()) {
                    FaceUv faceUv = resolveFaceUv(cube, direction);
                    if (faceUv != null) {
                        faceUvRectangles.put(direction.m_122433_(),
                                String.format("u=%.3f v=%.3f w=%.3f h=%.3f rot=%d src=%s",
                                        faceUv.u(),
                                        faceUv.v(),
                                        faceUv.uSize(),
                                        faceUv.vSize(),
                                        faceUv.uvRotation(),
                                        faceUv.source()));
                    } else {
                        faceUvRectangles.put(direction.m_122433_(), "missing");
                    }
                }

                LOGGER.info(
                        "[CrysisMod][NanoGeo][UV] bone={} origin=({},{},{}) size=({},{},{}) uvMode={} mirror={} inflate={} faces={}",
                        bone.name(),
                        cube.originX(),
                        cube.originY(),
                        cube.originZ(),
                        cube.sizeX(),
                        cube.sizeY(),
                        cube.sizeZ(),
                        cube.uvMode(),
                        cube.mirror(),
                        cube.inflate(),
                        faceUvRectangles
                );
                logged[0]++;
            }
        }

        // Children are visited even when this bone is filtered out, so a matching bone deeper in
        // the tree is still found.
        for (NanoGeoBone child : bone.children()) {
            logUvCubeDiagnostics(child, logged, maxCubeLogs, focusBone);
            if (logged[0] >= maxCubeLogs) {
                return;
            }
        }
    }

    private record Vertex(float x, float y, float z) {}

    private record FaceUv(float u, float v, float uSize, float vSize, int uvRotation, UvSource source) {}

    private record UvStats(int cubeCount, int boxCubeCount, int perFaceCubeCount) {}

    private enum UvSource {
        BOX,
        PER_FACE
    }
}
