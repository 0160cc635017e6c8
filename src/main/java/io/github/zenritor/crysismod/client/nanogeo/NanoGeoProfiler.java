/*
 * Collects per-thread frame timings and event counts for nanogeo rendering, grouped by pass type,
 * and periodically logs summaries. A caller opens a frame with beginFrameIfNeeded and keeps the
 * returned flag. It wraps work in beginSection/endSection pairs and incrementCounter calls, then
 * closes the frame with endFrameIfOwned, passing that flag. Frame state is thread-local, so a
 * nested begin on the same thread returns false and leaves the outer frame running. Each closed
 * frame is added to its pass type's WindowStats, which feeds NanoGeoPerfStats and logs a snapshot
 * once the configured number of seconds has passed.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import com.mojang.logging.LogUtils;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Locale;

import org.slf4j.Logger;

public final class NanoGeoProfiler {
   private static final Logger LOGGER = LogUtils.getLogger();
   /**
    * The constructor is private, so all callers share this instance and its window statistics.
    */
   public static final NanoGeoProfiler INSTANCE = new NanoGeoProfiler();
   /**
    * Holds one WindowStats per PassType, all created in the constructor, so get returns a value
    * for every pass.
    */
   private final EnumMap<PassType, WindowStats> windows = new EnumMap<>(PassType.class);
   /**
    * A frame begun on one thread is not seen by another thread; calls there find active false and
    * record nothing.
    */
   private final ThreadLocal<FrameState> frameState = ThreadLocal.withInitial(FrameState::new);

   private NanoGeoProfiler() {
      for (PassType passType : PassType.values()) {
         this.windows.put(passType, new WindowStats(passType));
      }

   }

   /**
    * Returns true only to the caller that actually started the frame, and that caller must pass it
    * to endFrameIfOwned. A nested caller gets false, so it cannot reset the outer frame's totals
    * or close that frame.
    */
   public boolean beginFrameIfNeeded(PassType passType) {
      if (!NanoGeoClientConfig.nanoGeoPerfProfilingEnabled()) {
         return false;
      } else {
         FrameState state = this.frameState.get();
         if (state.active) {
            return false;
         } else {
            state.resetForFrame(passType);
            return true;
         }
      }
   }

   public boolean isActive() {
      return this.frameState.get().active;
   }

   /**
    * TOTAL_RENDER is overwritten with wall time since resetForFrame instead of being summed like
    * the other sections.
    */
   public void endFrameIfOwned(boolean owned) {
      if (owned && NanoGeoClientConfig.nanoGeoPerfProfilingEnabled()) {
         FrameState state = this.frameState.get();
         if (!state.active) {
            return;
         }

         long elapsedNs = System.nanoTime() - state.frameStartNs;
         state.sectionTotalsNs[NanoGeoProfilerSection.TOTAL_RENDER.ordinal()] = elapsedNs;
         this.windows.get(state.passType).recordFrame(state);
         state.active = false;
      }

   }

   /**
    * Returns the start time that the caller must hand back to endSection, or 0 when this thread
    * has no open frame.
    */
   public long beginSection(NanoGeoProfilerSection section) {
      FrameState state = this.frameState.get();
      if (!state.active) {
         return 0L;
      } else {
         long startNs = System.nanoTime();
         state.sectionStartNs[section.ordinal()] = startNs;
         return startNs;
      }
   }

   /**
    * Adds to a running total, so a section entered twice in one frame is summed. For example,
    * spans 100 to 150 and 400 to 420 give 70 ns. A start of 0 comes from beginSection outside a
    * frame and is ignored.
    */
   public void endSection(NanoGeoProfilerSection section, long startNs) {
      FrameState state = this.frameState.get();
      if (state.active) {
         if (startNs == 0L) {
            return;
         }

         state.sectionTotalsNs[section.ordinal()] += System.nanoTime() - startNs;
      }
   }

   public void incrementCounter(Counter counter) {
      this.incrementCounter(counter, 1L);
   }

   /**
    * Counts are dropped when this thread has no open frame; an amount of 0 returns early.
    */
   public void incrementCounter(Counter counter, long amount) {
      FrameState state = this.frameState.get();
      if (state.active) {
         if (amount == 0L) {
            return;
         }

         state.counters[counter.ordinal()] += amount;
      }

   }

   /**
    * Scratch state reused for every frame on its thread; the arrays are indexed by enum ordinal
    * and are cleared rather than reallocated.
    */
   private static final class FrameState {
      private boolean active;
      private PassType passType;
      private long frameStartNs;
      private final long[] sectionStartNs = new long[NanoGeoProfilerSection.values().length];
      private final long[] sectionTotalsNs = new long[NanoGeoProfilerSection.values().length];
      private final long[] counters = new long[NanoGeoProfiler.Counter.values().length];

      /**
       * Zeroes every section and counter slot so that values from the previous frame on this
       * thread do not carry into the new one.
       */
      private void resetForFrame(PassType passType) {
         this.active = true;
         this.passType = passType;
         this.frameStartNs = System.nanoTime();
         Arrays.fill(this.sectionStartNs, 0L);
         Arrays.fill(this.sectionTotalsNs, 0L);
         Arrays.fill(this.counters, 0L);
      }
   }

   /**
    * Accumulates all recorded frames of one pass type. counterTotals and frameCount are not reset
    * here, so logged counters are totals since construction.
    */
   private static final class WindowStats {
      private final PassType passType;
      private final EnumMap<NanoGeoProfilerSection, NanoGeoPerfStats> sectionStats = new EnumMap<>(NanoGeoProfilerSection.class);
      private final long[] counterTotals = new long[NanoGeoProfiler.Counter.values().length];
      /**
       * Set at construction, so the first snapshot waits a full window.
       */
      private long lastLogNs;
      private long frameCount;

      private WindowStats(PassType passType) {
         this.passType = passType;
         for (NanoGeoProfilerSection section : NanoGeoProfilerSection.values()) {
            this.sectionStats.put(section, new NanoGeoPerfStats());
         }

         this.lastLogNs = System.nanoTime();
      }

      /**
       * Every section gets a sample each frame, including 0 for sections the frame never entered.
       * The counters are added next, and a snapshot is logged once the window has elapsed.
       */
      private void recordFrame(FrameState frame) {
         ++this.frameCount;
         for (NanoGeoProfilerSection section : NanoGeoProfilerSection.values()) {
            NanoGeoPerfStats stats = this.sectionStats.get(section);
            stats.addSample(frame.sectionTotalsNs[section.ordinal()]);
         }

         for (Counter counter : Counter.values()) {
            this.counterTotals[counter.ordinal()] += frame.counters[counter.ordinal()];
         }

         long now = System.nanoTime();
         // The configured seconds are clamped to at least 1, so 0 or a negative value means one
         // second. For example, a setting of 5 gives 5,000,000,000 ns.
         long compareWindowNs = 1000000000L * Math.max(1, NanoGeoClientConfig.nanoGeoPerfLogEverySeconds());
         if (now - this.lastLogNs >= compareWindowNs) {
            // The clock is updated before logging, so the next snapshot waits a full window
            // measured from now.
            this.lastLogNs = now;
            this.logSnapshot();
         }
      }

      /**
       * The log line is tagged with [COMPARE] when compare mode is on and with the lowercase pass
       * name. It is followed by the chosen section lines and the counter summary.
       */
      private void logSnapshot() {
         NanoGeoPerfStats total = this.sectionStats.get(NanoGeoProfilerSection.TOTAL_RENDER);
         NanoGeoPerfStats poseMapping = this.sectionStats.get(NanoGeoProfilerSection.POSE_MAPPING);
         NanoGeoPerfStats visibility = this.sectionStats.get(NanoGeoProfilerSection.SLOT_VISIBILITY);
         NanoGeoPerfStats traversal = this.sectionStats.get(NanoGeoProfilerSection.BONE_TRAVERSAL);
         NanoGeoPerfStats cube = this.sectionStats.get(NanoGeoProfilerSection.CUBE_RENDER);
         NanoGeoPerfStats vertex = this.sectionStats.get(NanoGeoProfilerSection.VERTEX_EMISSION);
         NanoGeoPerfStats modelCache = this.sectionStats.get(NanoGeoProfilerSection.MODEL_CACHE_LOOKUP);
         NanoGeoPerfStats bufferLookup = this.sectionStats.get(NanoGeoProfilerSection.BUFFER_LOOKUP);
         String modePrefix = NanoGeoClientConfig.nanoGeoPerfCompareMode() ? "[COMPARE]" : "";
         NanoGeoProfiler.LOGGER.info("[CrysisMod][NanoGeo][Perf{}:{}] total({}) modelCache({}) visibility({}) pose({}) traversal({}) cubes({}) verts({}) buffer({}); counters={} ", modePrefix, this.passType.name().toLowerCase(Locale.ROOT), total.formatMsLine(), modelCache.formatMsLine(), visibility.formatMsLine(), poseMapping.formatMsLine(), traversal.formatMsLine(), cube.formatMsLine(), vertex.formatMsLine(), bufferLookup.formatMsLine(), this.formatCounters());
      }

      /**
       * Most counters print as raw cumulative totals, but the five lookup counters are divided by
       * frameCount to give a per-frame average. For example, 300 map lookups over 120 frames
       * prints 2.50, and the floor of 1 avoids dividing by zero.
       */
      private String formatCounters() {
         long frames = Math.max(1L, this.frameCount);
         return "bones=" + this.counterTotals[NanoGeoProfiler.Counter.RENDERED_BONES.ordinal()] + ", skippedBones=" + this.counterTotals[NanoGeoProfiler.Counter.SKIPPED_BONES.ordinal()] + ", cubes=" + this.counterTotals[NanoGeoProfiler.Counter.RENDERED_CUBES.ordinal()] + ", skippedCubes=" + this.counterTotals[NanoGeoProfiler.Counter.SKIPPED_CUBES.ordinal()] + ", quads=" + this.counterTotals[NanoGeoProfiler.Counter.RENDERED_QUADS.ordinal()] + ", verts=" + this.counterTotals[NanoGeoProfiler.Counter.EMITTED_VERTICES.ordinal()] + ", push=" + this.counterTotals[NanoGeoProfiler.Counter.POSESTACK_PUSH.ordinal()] + ", pop=" + this.counterTotals[NanoGeoProfiler.Counter.POSESTACK_POP.ordinal()] + ", mapLookups/frame=" + String.format(Locale.ROOT, "%.2f", (double)this.counterTotals[NanoGeoProfiler.Counter.MAP_LOOKUPS.ordinal()] / frames) + ", stringLookups/frame=" + String.format(Locale.ROOT, "%.2f", (double)this.counterTotals[NanoGeoProfiler.Counter.STRING_BONE_LOOKUPS.ordinal()] / frames) + ", visibleLookups/frame=" + String.format(Locale.ROOT, "%.2f", (double)this.counterTotals[NanoGeoProfiler.Counter.VISIBLE_BONE_LOOKUPS.ordinal()] / frames) + ", renderTypeLookups/frame=" + String.format(Locale.ROOT, "%.2f", (double)this.counterTotals[NanoGeoProfiler.Counter.RENDERTYPE_LOOKUPS.ordinal()] / frames) + ", textureLookups/frame=" + String.format(Locale.ROOT, "%.2f", (double)this.counterTotals[NanoGeoProfiler.Counter.TEXTURE_LOOKUPS.ordinal()] / frames) + ", cacheHits=" + this.counterTotals[NanoGeoProfiler.Counter.MODEL_CACHE_HITS.ordinal()] + ", cacheMisses=" + this.counterTotals[NanoGeoProfiler.Counter.MODEL_CACHE_MISSES.ordinal()] + ", allocSuspected=" + this.counterTotals[NanoGeoProfiler.Counter.ALLOCATIONS_SUSPECTED.ordinal()];
      }
   }

   /**
    * Each ordinal indexes both FrameState.counters and WindowStats.counterTotals.
    */
   public enum Counter {
      RENDERED_BONES,
      SKIPPED_BONES,
      RENDERED_CUBES,
      SKIPPED_CUBES,
      RENDERED_QUADS,
      EMITTED_VERTICES,
      POSESTACK_PUSH,
      POSESTACK_POP,
      MATRIX_MULTIPLY,
      VISIBLE_BONE_LOOKUPS,
      STRING_BONE_LOOKUPS,
      MAP_LOOKUPS,
      RENDERTYPE_LOOKUPS,
      TEXTURE_LOOKUPS,
      MODEL_CACHE_HITS,
      MODEL_CACHE_MISSES,
      ALLOCATIONS_SUSPECTED
   }

   /**
    * Chooses which WindowStats a frame is recorded into.
    */
   public enum PassType {
      ARMOR,
      STATIC
   }
}
