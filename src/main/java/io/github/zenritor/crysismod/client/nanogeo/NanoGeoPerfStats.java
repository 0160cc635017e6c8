/*
 * Collects duration samples in nanoseconds and reports them in milliseconds. It keeps the count,
 * sum, min and max over every sample, plus a 512-slot ring of recent samples for the 95th
 * percentile. addSample updates both, and the getters report 0.0 until a sample arrives.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import java.util.Arrays;
import java.util.Locale;

public final class NanoGeoPerfStats {
    private static final int MAX_SAMPLES = 512;

    private long samples;
    private long totalNs;
    /**
     * These start at the extreme long values so that an ordinary first sample replaces them; minMs
     * and maxMs check samples, so the starting values are never reported.
     */
    private long minNs = Long.MAX_VALUE;
    private long maxNs = Long.MIN_VALUE;

    private final long[] recentNs = new long[MAX_SAMPLES];
    private int recentIndex;
    private int recentCount;

    public void addSample(long valueNs) {
        samples++;
        totalNs += valueNs;
        if (valueNs < minNs) {
            minNs = valueNs;
        }
        if (valueNs > maxNs) {
            maxNs = valueNs;
        }

        recentNs[recentIndex] = valueNs;
        // The index wraps from 511 to 0, so once the ring is full each new sample overwrites the
        // oldest one; recentCount stops at 512.
        recentIndex = (recentIndex + 1) % MAX_SAMPLES;
        if (recentCount < MAX_SAMPLES) {
            recentCount++;
        }
    }

    public long samples() {
        return samples;
    }

    public double avgMs() {
        if (samples == 0) {
            return 0.0;
        }
        return nanosToMs((double) totalNs / (double) samples);
    }

    public double minMs() {
        return samples == 0 ? 0.0 : nanosToMs(minNs);
    }

    public double maxMs() {
        return samples == 0 ? 0.0 : nanosToMs(maxNs);
    }

    /**
     * The percentile covers only the recent ring, not all samples. Sorting a copy leaves the ring
     * unchanged. The index is ceil(n*0.95)-1, so 512 samples give index 486 and 20 samples give
     * index 18.
     */
    public double p95Ms() {
        if (recentCount == 0) {
            return 0.0;
        }
        long[] copy = Arrays.copyOf(recentNs, recentCount);
        Arrays.sort(copy);
        int p95Index = Math.max(0, (int) Math.ceil(recentCount * 0.95d) - 1);
        return nanosToMs(copy[p95Index]);
    }

    public String formatMsLine() {
        return "avg=" + format(avgMs())
            + " min=" + format(minMs())
            + " max=" + format(maxMs())
            + " p95=" + format(p95Ms())
            + " samples=" + samples;
    }

    private double nanosToMs(double nanos) {
        return nanos / 1_000_000.0;
    }

    private String format(double value) {
        return String.format(Locale.ROOT, "%.4f", value);
    }
}
