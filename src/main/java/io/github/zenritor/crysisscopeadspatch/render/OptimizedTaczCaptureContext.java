/*
 * Tracks how deeply the current thread is nested in enter/exit pairs, so isActive is true while at
 * least one enter is open. An exit at depth one or below removes the thread's entry, so an
 * unmatched exit leaves the depth at zero.
 */
package io.github.zenritor.crysisscopeadspatch.render;

public final class OptimizedTaczCaptureContext {
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

    private OptimizedTaczCaptureContext() {
    }

    public static void enter() {
        DEPTH.set(DEPTH.get() + 1);
    }

    public static void exit() {
        int depth = DEPTH.get();
        if (depth <= 1) {
            DEPTH.remove();
            return;
        }
        DEPTH.set(depth - 1);
    }

    public static boolean isActive() {
        return DEPTH.get() > 0;
    }
}
