/*
 * Builds the minimap's marker list around the local player once per update: an optional player
 * marker, the visor's current target, visor-marked entities and nearby living entities, followed
 * by a Stats snapshot. update drives everything and publishes an immutable list through markers().
 * The marked and nearby lists come from scans that run only every few level ticks and are cached
 * in between, so their positions can lag by up to one interval. Both scans and the target share a
 * MarkerVisibilityContext, built once per update, which fades markers by height difference and by
 * distance from the heightmap surface. The nearby scan remembers the ids it showed last time, so a
 * capped list does not reshuffle between scans.
 */
package io.github.zenritor.crysismod.client.minimap.marker;

import io.github.zenritor.crysismod.client.minimap.NanoMinimapCoordinateMapper;
import io.github.zenritor.crysismod.client.minimap.config.NanoMinimapClientConfig;
import io.github.zenritor.crysismod.nanovisor.client.NanoVisorClientMarkedTargets;
import io.github.zenritor.crysismod.nanovisor.client.NanoVisorState;
import io.github.zenritor.crysismod.nanovisor.client.NanoVisorTargetBridge;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public final class NanoMinimapMarkerLayer {
    /**
     * Marked entities are rescanned at most once every five level ticks; between scans the cached
     * markers are reused.
     */
    private static final long MARKED_SCAN_INTERVAL_TICKS = 5L;
    /**
     * Allowed Y difference from the top heightmap block before a position counts as underground;
     * for example, a top block of 69 accepts Y 61 to 77.
     */
    private static final double SURFACE_HEIGHT_TOLERANCE_BLOCKS = 8.0;
    /**
     * Floor that computeContextualMarkerAlpha applies to a target marker unless the marker is
     * faded out completely, so a shown target never drops below 85% opacity.
     */
    private static final float MIN_TARGET_VERTICAL_ALPHA = 0.85F;
    /**
     * Same floor for marked entities, at 60%.
     */
    private static final float MIN_MARKED_VERTICAL_ALPHA = 0.60F;
    /**
     * Scratch list rebuilt on every update and then copied into renderMarkers, so the published
     * list is never the one being mutated.
     */
    private final ArrayList<NanoMinimapMarker> working = new ArrayList<>();
    /**
     * Reusable buffers for the two scans; each is cleared before use, and only immutable copies
     * leave the class.
     */
    private final ArrayList<NanoMinimapMarker> markedOutBuffer = new ArrayList<>();
    private final ArrayList<NearbyCandidate> nearbyCandidatesBuffer = new ArrayList<>();
    private final ArrayList<NanoMinimapMarker> nearbyOutBuffer = new ArrayList<>();
    /**
     * Ids of the nearby entities published by the previous nearby scan; selectAcrossDistanceStable
     * prefers them to keep the capped set steady, and update clears them whenever the nearby layer
     * is off.
     */
    private final HashSet<Integer> nearbyStickyEntityIds = new HashSet<>();
    // Farthest candidate (then highest id) sits at the head so it can be evicted first.
    private final PriorityQueue<MarkedCandidate> markedNearestHeap = new PriorityQueue<>((left, right) -> {
        int byDist = Double.compare(right.distanceSqr(), left.distanceSqr());
        if (byDist != 0) {
            return byDist;
        }
        return Integer.compare(right.entity().m_19879_(), left.entity().m_19879_());
    });
    /**
     * Published result, always an immutable list; it is empty when nothing is shown.
     */
    private List<NanoMinimapMarker> renderMarkers = List.of();
    /**
     * Last scan results, reused until the scan interval passes.
     */
    private List<NanoMinimapMarker> cachedMarkedMarkers = List.of();
    private List<NanoMinimapMarker> cachedNearbyMarkers = List.of();
    /**
     * Long.MIN_VALUE means never scanned; update tests for it explicitly, because tick minus
     * Long.MIN_VALUE overflows to a negative number and would never pass the interval check.
     */
    private long lastMarkedScanTick = Long.MIN_VALUE;
    private long lastNearbyScanTick = Long.MIN_VALUE;
    /**
     * Wall-clock time of the last update, truncated to whole milliseconds, so fast updates report
     * 0.
     */
    private long lastMarkerUpdateMs = 0L;
    private int lastNearbyScanCount = 0;
    private int lastMarkedScanCount = 0;
    private Stats stats = Stats.empty();

    /**
     * Rebuilds renderMarkers and stats for the current frame. Markers are appended in a fixed
     * order (player, target, marked, then nearby), and that order is the list order callers see
     * and the order the Stats sample searches. A null client, player or level, or a hidden
     * minimap, publishes an empty list and empty stats; only the hidden case records a timing.
     */
    public void update(
        Minecraft minecraft,
        LocalPlayer player,
        boolean minimapVisible,
        NanoMinimapCoordinateMapper mapper,
        boolean rotateWithPlayer,
        float playerYawDeg
    ) {
        long t0 = System.nanoTime();
        // Cleared first so that a list left over from an earlier call never leaks into this one,
        // even on the early returns.
        this.working.clear();
        if (minecraft == null || player == null) {
            this.renderMarkers = List.of();
            this.stats = Stats.empty();
            return;
        }
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            this.renderMarkers = List.of();
            this.stats = Stats.empty();
            return;
        }
        if (!minimapVisible) {
            this.renderMarkers = List.of();
            this.stats = Stats.empty();
            this.lastMarkerUpdateMs = (System.nanoTime() - t0) / 1_000_000L;
            return;
        }

        // Level game time, not frame count, drives both scan intervals.
        long tick = level.m_46467_();
        // Built once here so the target and both scans use the same player heightmap lookup and
        // the same clamped config values.
        MarkerVisibilityContext visibilityContext = MarkerVisibilityContext.create(level, player);
        if (NanoMinimapClientConfig.minimapShowPlayerMarker()) {
            this.working.add(NanoMinimapMarker.player(
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                player.m_146908_(),
                0x7EF7FF,
                tick
            ));
        }

        boolean targetVisible = false;
        // The target is shown only while the visor is active; it must be in the player's own level
        // and pass m_6084_, otherwise no target marker is added this frame.
        if (minimapVisible && NanoMinimapClientConfig.minimapShowTargetMarker() && NanoVisorState.isVisorActive()) {
            Entity target = NanoVisorTargetBridge.resolveCurrentEntityTarget(minecraft, player, 1.0F);
            if (target != null && target.m_9236_() == player.m_9236_() && target.m_6084_()) {
                double dist = player.m_20270_(target);
                // The target uses the same height and underground fades as marked entities, but
                // with a floor of 0.85 unless faded to zero.
                float targetAlpha = computeContextualMarkerAlpha(
                    visibilityContext,
                    target.m_20185_(),
                    target.m_20186_(),
                    target.m_20189_(),
                    NanoMinimapClientConfig.minimapTargetIgnoreVerticalLimit(),
                    MIN_TARGET_VERTICAL_ALPHA
                );
                this.working.add(NanoMinimapMarker.entity(
                    NanoMinimapMarker.Type.TARGET,
                    target.m_20185_(),
                    target.m_20186_(),
                    target.m_20189_(),
                    target.m_146908_(),
                    0xFF4545,
                    target.m_6095_().m_147048_(),
                    entityTypeId(target),
                    target.m_19879_(),
                    dist,
                    tick,
                    targetAlpha
                ));
                targetVisible = true;
            }
        }

        int markedCount = 0;
        if (minimapVisible && NanoMinimapClientConfig.minimapShowMarkedEntities()) {
            // Rescans on the first call or once five ticks have passed; for example, after a scan
            // at tick 100 the next one runs at tick 105, and ticks 101 to 104 reuse the cached
            // markers and their stored positions.
            if (this.lastMarkedScanTick == Long.MIN_VALUE || tick - this.lastMarkedScanTick >= MARKED_SCAN_INTERVAL_TICKS) {
                this.cachedMarkedMarkers = scanMarkedEntities(player, tick, visibilityContext);
                this.lastMarkedScanTick = tick;
            }
            markedCount = this.cachedMarkedMarkers.size();
            this.working.addAll(this.cachedMarkedMarkers);
        }

        int nearbyCount = 0;
        if (minimapVisible && NanoMinimapClientConfig.minimapShowNearbyEntities()) {
            // A configured interval below 1 is treated as 1, which means a scan every tick.
            int intervalTicks = Math.max(1, NanoMinimapClientConfig.minimapNearbyEntityUpdateIntervalTicks());
            if (this.lastNearbyScanTick == Long.MIN_VALUE || tick - this.lastNearbyScanTick >= intervalTicks) {
                this.cachedNearbyMarkers = scanNearbyEntities(player, tick, visibilityContext);
                this.lastNearbyScanTick = tick;
            }
            nearbyCount = this.cachedNearbyMarkers.size();
            this.working.addAll(this.cachedNearbyMarkers);
        } else {
            // Turning the nearby layer off drops its cached markers and the sticky ids.
            this.cachedNearbyMarkers = List.of();
            this.nearbyStickyEntityIds.clear();
            this.lastNearbyScanCount = 0;
        }

        // Immutable copy handed to callers; working is reused on the next update.
        this.renderMarkers = List.copyOf(this.working);
        this.lastMarkerUpdateMs = (System.nanoTime() - t0) / 1_000_000L;
        // Called only after renderMarkers is assigned, because it reads that field.
        String sample = buildSampleTransformedMarker(player, mapper, rotateWithPlayer, playerYawDeg);
        // The nearby interval is re-read and clamped here, because the local from the nearby
        // branch is out of scope and that branch may not have run.
        this.stats = new Stats(
            this.renderMarkers.size(),
            NanoMinimapClientConfig.minimapShowPlayerMarker(),
            targetVisible,
            markedCount,
            nearbyCount,
            Math.max(1, NanoMinimapClientConfig.minimapNearbyEntityUpdateIntervalTicks()),
            this.lastMarkerUpdateMs,
            this.lastNearbyScanCount,
            rotateWithPlayer,
            sample
        );
    }

    public List<NanoMinimapMarker> markers() {
        return this.renderMarkers;
    }

    public Stats stats() {
        return this.stats;
    }

    /**
     * Resets every cache, buffer, counter and scan tick, so the next update scans both layers
     * immediately.
     */
    public void clear() {
        this.working.clear();
        this.renderMarkers = List.of();
        this.cachedMarkedMarkers = List.of();
        this.cachedNearbyMarkers = List.of();
        this.markedOutBuffer.clear();
        this.nearbyCandidatesBuffer.clear();
        this.nearbyOutBuffer.clear();
        this.nearbyStickyEntityIds.clear();
        this.markedNearestHeap.clear();
        this.lastMarkedScanTick = Long.MIN_VALUE;
        this.lastNearbyScanTick = Long.MIN_VALUE;
        this.lastMarkerUpdateMs = 0L;
        this.lastNearbyScanCount = 0;
        this.lastMarkedScanCount = 0;
        this.stats = Stats.empty();
    }

    /**
     * Collects visor-marked entities within the minimap range and keeps at most limit of the
     * horizontally nearest in a bounded heap. They are returned nearest first, with ties going to
     * the lower id. The cap reuses the nearby-entity marker limit setting.
     */
    private List<NanoMinimapMarker> scanMarkedEntities(
        LocalPlayer player,
        long tick,
        MarkerVisibilityContext visibilityContext
    ) {
        ClientLevel level = (ClientLevel) player.m_9236_();
        // A range below 16 blocks is raised to 16 and compared against horizontal distance only;
        // for example, a range of 64 gives a maxDistSq of 4096.
        int range = Math.max(16, NanoMinimapClientConfig.minimapRangeBlocks());
        int limit = Math.max(1, NanoMinimapClientConfig.minimapMaxNearbyEntityMarkers());
        double maxDistSq = (double) range * (double) range;
        boolean ignoreVerticalLimit = NanoMinimapClientConfig.minimapMarkedIgnoreVerticalLimit();
        this.markedNearestHeap.clear();
        NanoVisorClientMarkedTargets.forEachActiveMarkedEntity(level, entity -> {
            if (entity == player || !entity.m_6084_()) {
                return;
            }
            double distSq = horizontalDistanceSqr(player, entity);
            if (distSq > maxDistSq) {
                return;
            }
            // Candidates faded to near zero are skipped before they can take a heap slot.
            float markedAlpha = computeContextualMarkerAlpha(
                visibilityContext,
                entity.m_20185_(),
                entity.m_20186_(),
                entity.m_20189_(),
                ignoreVerticalLimit,
                MIN_MARKED_VERTICAL_ALPHA
            );
            if (markedAlpha <= 0.001F) {
                return;
            }
            MarkedCandidate candidate = new MarkedCandidate(entity, distSq, markedAlpha);
            // While the heap has room, every candidate is kept.
            if (this.markedNearestHeap.size() < limit) {
                this.markedNearestHeap.offer(candidate);
                return;
            }
            // The heap head is the current worst entry. It is replaced only by a strictly closer
            // candidate or an equally distant one with a lower id; for example, with limit 2
            // holding squared distances 9 and 25, a candidate at 16 evicts 25, while one at 30 is
            // dropped.
            MarkedCandidate worst = this.markedNearestHeap.peek();
            if (worst == null) {
                return;
            }
            boolean closer = distSq < worst.distanceSqr();
            boolean sameDistBetterId = distSq == worst.distanceSqr() && entity.m_19879_() < worst.entity().m_19879_();
            if (closer || sameDistBetterId) {
                this.markedNearestHeap.poll();
                this.markedNearestHeap.offer(candidate);
            }
        });

        if (this.markedNearestHeap.isEmpty()) {
            this.lastMarkedScanCount = 0;
            return List.of();
        }

        this.markedOutBuffer.clear();
        // PriorityQueue iteration order is not sorted, so the kept candidates are copied and
        // sorted ascending before markers are built.
        ArrayList<MarkedCandidate> selected = new ArrayList<>(this.markedNearestHeap);
        selected.sort(Comparator
            .comparingDouble(MarkedCandidate::distanceSqr)
            .thenComparingInt(candidate -> candidate.entity().m_19879_()));
        for (MarkedCandidate candidate : selected) {
            Entity entity = candidate.entity();
            // The distance stored on marked markers is the horizontal distance, recovered from the
            // stored square.
            this.markedOutBuffer.add(NanoMinimapMarker.entity(
                NanoMinimapMarker.Type.MARKED_ENTITY,
                entity.m_20185_(),
                entity.m_20186_(),
                entity.m_20189_(),
                entity.m_146908_(),
                0xFFD863,
                entity.m_6095_().m_147048_(),
                entityTypeId(entity),
                entity.m_19879_(),
                Math.sqrt(candidate.distanceSqr()),
                tick,
                candidate.alpha()
            ));
        }
        this.lastMarkedScanCount = this.markedOutBuffer.size();
        return List.copyOf(this.markedOutBuffer);
    }

    /**
     * Finds living entities within the nearby range and applies the height and underground fades.
     * If more remain than the limit, it picks a spread of them with selectAcrossDistanceStable.
     * The chosen ids replace nearbyStickyEntityIds for the next scan.
     */
    private List<NanoMinimapMarker> scanNearbyEntities(
        LocalPlayer player,
        long tick,
        MarkerVisibilityContext visibilityContext
    ) {
        ClientLevel level = (ClientLevel) player.m_9236_();
        // A range below 8 is raised to 8.
        int range = Math.max(8, NanoMinimapClientConfig.minimapNearbyEntityRange());
        int limit = Math.max(1, NanoMinimapClientConfig.minimapMaxNearbyEntityMarkers());
        double rangeSq = (double) range * (double) range;
        boolean playerNearSurface = visibilityContext.playerNearSurface();
        int verticalLimit = visibilityContext.verticalLimit();
        int fadeStart = visibilityContext.fadeStart();
        float fadeStrength = visibilityContext.fadeStrength();
        float undergroundFadeStrength = visibilityContext.undergroundFadeStrength();
        boolean surfaceAware = visibilityContext.surfaceAware();
        // The box covers a square of side 2*range in X and Z, and the level's m_141937_ to
        // m_151558_ span in Y. The circular check below then drops the corners; for example, a
        // range of 32 rejects dx=30, dz=30, since 1800 > 1024.
        AABB box = new AABB(
            player.m_20185_() - range,
            level.m_141937_(),
            player.m_20189_() - range,
            player.m_20185_() + range,
            level.m_151558_(),
            player.m_20189_() + range
        );

        List<LivingEntity> entities = level.m_6443_(
            LivingEntity.class,
            box,
            entity -> entity != null && entity.m_6084_() && entity != player && !entity.m_5833_()
        );
        if (entities.isEmpty()) {
            this.lastNearbyScanCount = 0;
            return List.of();
        }
        this.nearbyCandidatesBuffer.clear();
        for (LivingEntity entity : entities) {
            double distSq = horizontalDistanceSqr(player, entity);
            if (distSq > rangeSq) {
                continue;
            }
            // Unlike the target and marked entities, nearby entities have no ignore-vertical
            // option and no opacity floor, so faded ones can become almost transparent.
            double absDy = Math.abs(entity.m_20186_() - player.m_20186_());
            float alpha = computeVerticalFadeAlpha(absDy, verticalLimit, fadeStart, fadeStrength);
            if (alpha <= 0.001F) {
                continue;
            }
            boolean entityNearSurface = visibilityContext.entityNearSurface(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
            // The underground factor can apply twice: with strength 0.5, an entity off the surface
            // drops to 0.5, and to 0.25 when surface awareness is on and the player is near the
            // surface.
            if (!entityNearSurface) {
                alpha *= (1.0F - undergroundFadeStrength);
            }
            if (surfaceAware && playerNearSurface && !entityNearSurface) {
                alpha *= (1.0F - undergroundFadeStrength);
            }
            // Checked again because the underground factors can push alpha to zero when the
            // strength is 1.
            if (alpha <= 0.001F) {
                continue;
            }
            this.nearbyCandidatesBuffer.add(new NearbyCandidate(entity, distSq, alpha));
        }
        if (this.nearbyCandidatesBuffer.isEmpty()) {
            this.lastNearbyScanCount = 0;
            this.nearbyStickyEntityIds.clear();
            return List.of();
        }

        List<NearbyCandidate> selected;
        // At or under the limit, everything is kept in query order with no sorting.
        if (this.nearbyCandidatesBuffer.size() <= limit) {
            selected = this.nearbyCandidatesBuffer;
        } else {
            // Sorting by distance, then by id, gives selectAcrossDistanceStable a deterministic
            // order to index into.
            this.nearbyCandidatesBuffer.sort(Comparator
                .comparingDouble(NearbyCandidate::distanceSqr)
                .thenComparingInt(candidate -> candidate.entity().m_19879_()));
            selected = selectAcrossDistanceStable(this.nearbyCandidatesBuffer, limit, this.nearbyStickyEntityIds);
        }
        this.nearbyOutBuffer.clear();
        // Sticky ids are rebuilt from exactly what this scan publishes.
        this.nearbyStickyEntityIds.clear();
        for (NearbyCandidate candidate : selected) {
            LivingEntity entity = candidate.entity();
            this.nearbyStickyEntityIds.add(entity.m_19879_());
            // The marker distance comes from player.m_20270_, not from the horizontal value used
            // for range and ordering.
            this.nearbyOutBuffer.add(NanoMinimapMarker.entity(
                NanoMinimapMarker.Type.NEARBY_ENTITY,
                entity.m_20185_(),
                entity.m_20186_(),
                entity.m_20189_(),
                entity.m_146908_(),
                0x86C7FF,
                entity.m_6095_().m_147048_(),
                entityTypeId(entity),
                entity.m_19879_(),
                player.m_20270_(entity),
                tick,
                candidate.alpha()
            ));
        }
        this.lastNearbyScanCount = this.nearbyOutBuffer.size();
        return List.copyOf(this.nearbyOutBuffer);
    }

    /**
     * Squared distance in the X/Z plane only; height is handled separately by the fades.
     */
    private static double horizontalDistanceSqr(LocalPlayer player, Entity entity) {
        double dx = entity.m_20185_() - player.m_20185_();
        double dz = entity.m_20189_() - player.m_20189_();
        return dx * dx + dz * dz;
    }

    /**
     * Compares worldY with the heightmap value minus one at the floored column; for example, a
     * heightmap value of 70 gives a surfaceY of 69, and a Y of 60 is 9 away, beyond the 8-block
     * tolerance.
     */
    private static boolean isNearSurface(ClientLevel level, double worldX, double worldY, double worldZ, double tolerance) {
        int x = Mth.m_14107_(worldX);
        int z = Mth.m_14107_(worldZ);
        int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
        return Math.abs(worldY - surfaceY) <= tolerance;
    }

    /**
     * Returns the registry key of the entity's type, or null when the entity or its type is null.
     */
    private static ResourceLocation entityTypeId(Entity entity) {
        if (entity == null || entity.m_6095_() == null) {
            return null;
        }
        return BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
    }

    // Keeps the nearest few, then entities shown last scan, then spreads the remaining slots over the farther ones.
    private static List<NearbyCandidate> selectAcrossDistanceStable(
        List<NearbyCandidate> sortedByDistance,
        int limit,
        Set<Integer> stickyEntityIds
    ) {
        // Repeats the caller's size check, returning the input unchanged.
        if (sortedByDistance.size() <= limit) {
            return sortedByDistance;
        }

        // The near quota is a third of the limit, capped at 12 and at least 1; for example, limit
        // 30 gives 10, limit 60 gives 12 and limit 2 gives 1.
        int nearQuota = Math.max(1, Math.min(limit / 3, 12));
        nearQuota = Math.min(nearQuota, limit);
        ArrayList<NearbyCandidate> selected = new ArrayList<>(limit);
        HashSet<Integer> selectedIds = new HashSet<>(limit * 2);

        // The list is longer than limit, and so longer than nearQuota, so indexes 0 to nearQuota-1
        // exist.
        for (int i = 0; i < nearQuota; i++) {
            NearbyCandidate candidate = sortedByDistance.get(i);
            selected.add(candidate);
            selectedIds.add(candidate.entity().m_19879_());
        }

        int remainingSlots = limit - selected.size();
        int tailStart = nearQuota;
        int tailCount = sortedByDistance.size() - tailStart;
        if (remainingSlots <= 0 || tailCount <= 0) {
            return selected;
        }

        // The second pass walks the farther candidates in distance order and re-admits those shown
        // last scan until slots run out; selectedIds.add rejects an id already taken.
        for (int i = tailStart; i < sortedByDistance.size() && remainingSlots > 0; i++) {
            NearbyCandidate candidate = sortedByDistance.get(i);
            int entityId = candidate.entity().m_19879_();
            if (stickyEntityIds.contains(entityId) && selectedIds.add(entityId)) {
                selected.add(candidate);
                remainingSlots--;
            }
        }
        if (remainingSlots <= 0) {
            if (selected.size() > limit) {
                return selected.subList(0, limit);
            }
            return selected;
        }

        // The remaining slots are spread evenly over the tail by index; for example, a tailCount
        // of 40 with 10 slots gives a step of 4.0 and preferred indexes tailStart+0, +4 and so on
        // up to +36. A preferred index that is already taken moves to the nearest free one.
        double step = (double) tailCount / (double) Math.max(1, remainingSlots);
        for (int i = 0; i < remainingSlots; i++) {
            int preferredIdx = tailStart + Math.min(tailCount - 1, (int) Math.floor(i * step));
            int chosenIdx = findNearestUnselectedIndex(sortedByDistance, selectedIds, preferredIdx, tailStart);
            // -1 means every tail entry is already taken, so nothing more can be added.
            if (chosenIdx < 0) {
                break;
            }
            NearbyCandidate candidate = sortedByDistance.get(chosenIdx);
            selectedIds.add(candidate.entity().m_19879_());
            selected.add(candidate);
        }

        if (selected.size() > limit) {
            return selected.subList(0, limit);
        }
        return selected;
    }

    /**
     * Returns preferredIdx, clamped into minIdx..last, if its entity is unselected. Otherwise it
     * searches outward one step at a time, checking the right side before the left; for example,
     * if preferred 10 is taken it tries 11, 9, 12, 8. It returns -1 once both sides run out.
     */
    private static int findNearestUnselectedIndex(
        List<NearbyCandidate> sortedByDistance,
        Set<Integer> selectedIds,
        int preferredIdx,
        int minIdx
    ) {
        int clampedPreferred = Math.max(minIdx, Math.min(preferredIdx, sortedByDistance.size() - 1));
        NearbyCandidate preferred = sortedByDistance.get(clampedPreferred);
        if (!selectedIds.contains(preferred.entity().m_19879_())) {
            return clampedPreferred;
        }

        int left = clampedPreferred - 1;
        int right = clampedPreferred + 1;
        int max = sortedByDistance.size() - 1;
        while (left >= minIdx || right <= max) {
            if (right <= max) {
                NearbyCandidate c = sortedByDistance.get(right);
                if (!selectedIds.contains(c.entity().m_19879_())) {
                    return right;
                }
                right++;
            }
            if (left >= minIdx) {
                NearbyCandidate c = sortedByDistance.get(left);
                if (!selectedIds.contains(c.entity().m_19879_())) {
                    return left;
                }
                left--;
            }
        }
        return -1;
    }

    /**
     * Opacity for the target and marked markers: the vertical fade unless ignored, then the
     * underground factors, then the minAlpha floor. The floor only lifts values above 0.001, so an
     * entity at or beyond the vertical limit still returns 0 and is hidden; for example, a fade of
     * 0.3 with a floor of 0.6 returns 0.6.
     */
    private static float computeContextualMarkerAlpha(
        MarkerVisibilityContext visibilityContext,
        double worldX,
        double worldY,
        double worldZ,
        boolean ignoreVerticalLimit,
        float minAlpha
    ) {
        int verticalLimit = visibilityContext.verticalLimit();
        int fadeStart = visibilityContext.fadeStart();
        float fadeStrength = visibilityContext.fadeStrength();
        float undergroundFadeStrength = visibilityContext.undergroundFadeStrength();
        boolean playerNearSurface = visibilityContext.playerNearSurface();
        boolean entityNearSurface = visibilityContext.entityNearSurface(worldX, worldY, worldZ);

        float alpha = 1.0F;
        if (!ignoreVerticalLimit) {
            double absDy = Math.abs(worldY - visibilityContext.playerY());
            alpha = computeVerticalFadeAlpha(absDy, verticalLimit, fadeStart, fadeStrength);
        }
        if (!entityNearSurface) {
            alpha *= (1.0F - undergroundFadeStrength);
        }
        if (visibilityContext.surfaceAware() && playerNearSurface && !entityNearSurface) {
            alpha *= (1.0F - undergroundFadeStrength);
        }
        if (alpha <= 0.001F) {
            return 0.0F;
        }
        return Mth.m_14036_(Math.max(minAlpha, alpha), 0.0F, 1.0F);
    }

    /**
     * Gives full opacity up to fadeStart, a linear fade down to 1 - fadeStrength just below
     * verticalLimit, and 0 at or beyond it. For example, limit 32, start 16, strength 0.5 and dy
     * 24 give a t of 0.5 and an alpha of 0.75.
     */
    private static float computeVerticalFadeAlpha(
        double absDy,
        int verticalLimit,
        int fadeStart,
        float fadeStrength
    ) {
        if (absDy >= verticalLimit) {
            return 0.0F;
        }
        if (absDy <= fadeStart || verticalLimit <= fadeStart) {
            return 1.0F;
        }
        // denom is at least 1, so the division stays bounded.
        double denom = Math.max(1.0, (double) (verticalLimit - fadeStart));
        float t = (float) ((absDy - fadeStart) / denom);
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        return Mth.m_14036_(1.0F - t * fadeStrength, 0.0F, 1.0F);
    }

    /**
     * Text sample for Stats: the first non-player marker mapped through mapper.worldToViewport,
     * formatted to one decimal place with Locale.ROOT so the separator does not depend on the
     * user's locale. If there is no such marker, it falls back to the player's own position.
     */
    private String buildSampleTransformedMarker(
        LocalPlayer player,
        NanoMinimapCoordinateMapper mapper,
        boolean rotateWithPlayer,
        float playerYawDeg
    ) {
        for (NanoMinimapMarker marker : this.renderMarkers) {
            if (marker.type() == NanoMinimapMarker.Type.PLAYER) {
                continue;
            }
            NanoMinimapCoordinateMapper.Point p = mapper.worldToViewport(
                marker.worldX(),
                marker.worldZ(),
                0.0,
                0.0,
                rotateWithPlayer,
                playerYawDeg
            );
            return marker.type() + " " + String.format(Locale.ROOT, "%.1f,%.1f", p.x(), p.y());
        }
        NanoMinimapCoordinateMapper.Point self = mapper.worldToViewport(player.m_20185_(), player.m_20189_(), 0.0, 0.0, rotateWithPlayer, playerYawDeg);
        return "PLAYER " + String.format(Locale.ROOT, "%.1f,%.1f", self.x(), self.y());
    }

    /**
     * Snapshot exposed through stats(); empty() uses zeros, false and the text none.
     */
    public record Stats(
        int totalMarkerCount,
        boolean playerMarkerVisible,
        boolean targetMarkerVisible,
        int markedEntityCount,
        int nearbyEntityCount,
        int nearbyScanIntervalTicks,
        long lastMarkerUpdateMs,
        int lastNearbyScanCount,
        boolean rotateWithPlayer,
        String sampleTransformedMarker
    ) {
        public static Stats empty() {
            return new Stats(0, false, false, 0, 0, 0, 0L, 0, false, "none");
        }
    }

    /**
     * Candidate distances are squared horizontal distances.
     */
    private record NearbyCandidate(LivingEntity entity, double distanceSqr, float alpha) {
    }

    private record MarkedCandidate(Entity entity, double distanceSqr, float alpha) {
    }

    /**
     * Per-update visibility settings, clamped once from config, plus the player's Y and surface
     * state; shared by the target and both scans.
     */
    private record MarkerVisibilityContext(
        ClientLevel level,
        double playerY,
        boolean playerNearSurface,
        int verticalLimit,
        int fadeStart,
        float fadeStrength,
        float undergroundFadeStrength,
        boolean surfaceAware
    ) {
        static MarkerVisibilityContext create(ClientLevel level, LocalPlayer player) {
            int verticalLimit = Math.max(1, NanoMinimapClientConfig.minimapEntityVerticalLimit());
            // fadeStart is clamped to 0..verticalLimit-1, so it always stays below verticalLimit.
            int fadeStart = Mth.m_14045_(NanoMinimapClientConfig.minimapEntityVerticalFadeStart(), 0, verticalLimit - 1);
            float fadeStrength = (float) Mth.m_14008_(NanoMinimapClientConfig.minimapEntityVerticalFadeStrength(), 0.0, 1.0);
            float undergroundFadeStrength = (float) Mth.m_14008_(NanoMinimapClientConfig.minimapEntityUndergroundFade(), 0.0, 1.0);
            boolean surfaceAware = NanoMinimapClientConfig.minimapSurfaceAwareNearby();
            // Heightmap lookups are skipped when neither underground fade nor surface awareness is
            // on; the player then counts as near the surface and entityNearSurface returns true,
            // so no underground factor applies.
            boolean needsSurfaceChecks = undergroundFadeStrength > 0.0F || surfaceAware;
            boolean playerNearSurface = !needsSurfaceChecks
                || isNearSurface(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), SURFACE_HEIGHT_TOLERANCE_BLOCKS);
            return new MarkerVisibilityContext(
                level,
                player.m_20186_(),
                playerNearSurface,
                verticalLimit,
                fadeStart,
                fadeStrength,
                undergroundFadeStrength,
                surfaceAware
            );
        }

        boolean entityNearSurface(double x, double y, double z) {
            if (this.undergroundFadeStrength <= 0.0F && !this.surfaceAware) {
                return true;
            }
            return isNearSurface(this.level, x, y, z, SURFACE_HEIGHT_TOLERANCE_BLOCKS);
        }
    }
}
