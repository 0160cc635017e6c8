// Stand-in for Minecraft's Util.
package net.minecraft;

public final class Util {
    private Util() {
    }

    /** Milliseconds from a monotonic clock. */
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }

    public static long m_137569_() {
        return System.nanoTime();
    }
}
