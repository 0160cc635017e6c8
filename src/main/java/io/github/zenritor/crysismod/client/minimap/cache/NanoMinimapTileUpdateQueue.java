/*
 * First-in, first-out queue of tile keys that holds each key at most once while it waits, using a
 * set alongside the deque. Once poll removes a key, that key can be enqueued again.
 */
package io.github.zenritor.crysismod.client.minimap.cache;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

public final class NanoMinimapTileUpdateQueue {
    private final ArrayDeque<NanoMinimapTileKey> deque = new ArrayDeque<>();
    private final Set<NanoMinimapTileKey> inQueue = new HashSet<>();

    public void clear() {
        deque.clear();
        inQueue.clear();
    }

    public boolean enqueue(NanoMinimapTileKey key) {
        // Returns false for a key that is already waiting and leaves its place in line unchanged.
        if (!inQueue.add(key)) {
            return false;
        }
        deque.addLast(key);
        return true;
    }

    public NanoMinimapTileKey poll() {
        NanoMinimapTileKey key = deque.pollFirst();
        if (key != null) {
            // The key is dropped from the set only when it actually leaves the deque; on an empty
            // queue both stay unchanged.
            inQueue.remove(key);
        }
        return key;
    }

    public int size() {
        return deque.size();
    }
}
