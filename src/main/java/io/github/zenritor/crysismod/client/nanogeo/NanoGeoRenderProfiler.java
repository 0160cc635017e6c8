/*
 * Times whole render passes on two fixed channels, armor and static, and logs running averages. A
 * caller takes a RenderPass from beginArmorPass or beginStaticPass and fills a
 * NanoGeoRenderMetrics while rendering. It then passes both to endPass, which adds the elapsed
 * time and counts to that channel's totals. While profiling is off, every begin returns the shared
 * DISABLED pass, and endPass ignores it. The channel totals are static and are not reset, so each
 * logged average spans every recorded pass.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import com.mojang.logging.LogUtils;

import java.util.Locale;

import org.slf4j.Logger;

public final class NanoGeoRenderProfiler {
   private static final Logger LOGGER = LogUtils.getLogger();
   private static final String ARMOR_CHANNEL = "armor";
   private static final String STATIC_CHANNEL = "static";
   /**
    * Static totals that are shared by every armor pass for the life of the class.
    */
   private static final ChannelStats ARMOR_STATS = new ChannelStats(ARMOR_CHANNEL);
   private static final ChannelStats STATIC_STATS = new ChannelStats(STATIC_CHANNEL);

   private NanoGeoRenderProfiler() {
   }

   public static RenderPass beginArmorPass() {
      return beginPass(ARMOR_STATS);
   }

   /**
    * The static channel needs its own switch as well as the general debug switch checked in
    * beginPass.
    */
   public static RenderPass beginStaticPass() {
      if (!NanoGeoClientConfig.nanoGeoDebugPerfLogStatic()) {
         return RenderPass.DISABLED;
      } else {
         return beginPass(STATIC_STATS);
      }
   }

   private static RenderPass beginPass(ChannelStats channel) {
      if (!NanoGeoClientConfig.nanoGeoDebugPerfEnabled()) {
         return RenderPass.DISABLED;
      } else {
         return new RenderPass(System.nanoTime(), channel);
      }
   }

   /**
    * Disabled passes are skipped, so the null channel of DISABLED is not touched. For an enabled
    * pass, metrics is read field by field in record.
    */
   public static void endPass(RenderPass pass, NanoGeoRenderMetrics metrics) {
      if (pass.enabled()) {
         long elapsedNs = System.nanoTime() - pass.startNs();
         pass.channel().record(elapsedNs, metrics);
      }
   }

   /**
    * Filled in by the renderer during a pass; its fields are package-private so code in this
    * package can increment them directly. reset zeroes them so that one instance can be reused.
    */
   public static final class NanoGeoRenderMetrics {
      int visitedBones;
      int renderedBones;
      int renderedCubes;
      int rotatedCubes;
      int renderedQuads;
      int renderedVertices;

      void reset() {
         this.visitedBones = 0;
         this.renderedBones = 0;
         this.renderedCubes = 0;
         this.rotatedCubes = 0;
         this.renderedQuads = 0;
         this.renderedVertices = 0;
      }
   }

   /**
    * endPass checks the enabled flag, not the channel, and the private two-argument constructor
    * always produces an enabled pass.
    */
   public record RenderPass(long startNs, ChannelStats channel, boolean enabled) {
      private static final RenderPass DISABLED = new RenderPass(0L, null, false);

      private RenderPass(long startNs, ChannelStats channel) {
         this(startNs, channel, true);
      }
   }

   private static final class ChannelStats {
      private final String channelName;
      private long passCount;
      private long totalNs;
      private long totalVisitedBones;
      private long totalRenderedBones;
      private long totalRenderedCubes;
      private long totalRotatedCubes;
      private long totalRenderedQuads;
      private long totalRenderedVertices;

      private ChannelStats(String channelName) {
         this.channelName = channelName;
      }

      /**
       * Logs on every interval-th pass, with the interval floored at 1. With an interval of 60,
       * logs appear at passes 60 and 120, and each average divides the full totals by passCount.
       * The result is the mean over all passes, not just the last 60.
       */
      private void record(long elapsedNs, NanoGeoRenderMetrics metrics) {
         ++this.passCount;
         this.totalNs += elapsedNs;
         this.totalVisitedBones += metrics.visitedBones;
         this.totalRenderedBones += metrics.renderedBones;
         this.totalRenderedCubes += metrics.renderedCubes;
         this.totalRotatedCubes += metrics.rotatedCubes;
         this.totalRenderedQuads += metrics.renderedQuads;
         this.totalRenderedVertices += metrics.renderedVertices;

         int interval = Math.max(1, NanoGeoClientConfig.nanoGeoDebugPerfLogInterval());
         if (this.passCount % interval != 0L) {
            return;
         }

         // Converts nanoseconds to milliseconds and then divides per pass; for example, 3,000,000
         // ns over 2 passes gives 1.5.
         double avgMs = this.totalNs / 1000000.0D / this.passCount;
         double avgVisitedBones = (double)this.totalVisitedBones / this.passCount;
         double avgRenderedBones = (double)this.totalRenderedBones / this.passCount;
         double avgRenderedCubes = (double)this.totalRenderedCubes / this.passCount;
         double avgRotatedCubes = (double)this.totalRotatedCubes / this.passCount;
         double avgRenderedQuads = (double)this.totalRenderedQuads / this.passCount;
         double avgRenderedVertices = (double)this.totalRenderedVertices / this.passCount;

         NanoGeoRenderProfiler.LOGGER.info("[CrysisMod][NanoGeo][Perf:{}] passes={} avgMs={}; avgVisitedBones={}; avgRenderedBones={}; avgCubes={}; avgRotCubes={}; avgQuads={}; avgVerts={}", this.channelName, this.passCount, this.format(avgMs), this.format(avgVisitedBones), this.format(avgRenderedBones), this.format(avgRenderedCubes), this.format(avgRotatedCubes), this.format(avgRenderedQuads), this.format(avgRenderedVertices));
      }

      /**
       * Locale.ROOT keeps a dot as the decimal separator whatever the default locale.
       */
      private String format(double value) {
         return String.format(Locale.ROOT, "%.3f", value);
      }
   }
}
