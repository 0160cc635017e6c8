// Stand-in for Forge's lifecycle events that take work to run afterwards on the main thread.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        work.add(runnable);
        // Done before the work runs, unlike Forge's future.
        return CompletableFuture.completedFuture(null);
    }

    /** Runs the enqueued work, in order; the launcher calls it after the event is posted. */
    public void runEnqueuedWork() {
        for (Runnable runnable : work) {
            runnable.run();
        }
        work.clear();
    }
}
