// Stand-in for Minecraft's ResourceManagerReloadListener: a reload listener whose whole work runs on the game executor.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface ResourceManagerReloadListener extends PreparableReloadListener {
    @Override
    default CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller prepareProfiler,
                                           ProfilerFiller applyProfiler, Executor backgroundExecutor, Executor gameExecutor) {
        return barrier.m_6769_(null).thenRunAsync(() -> m_6213_(manager), gameExecutor);
    }

    void m_6213_(ResourceManager resourceManager);
}
