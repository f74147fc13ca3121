package me.brararo.zmusic.sync;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import me.brararo.zmusic.protocol.ToastModel;

/**
 * Ring-buffered queue of recently received {@link ToastModel} messages.
 *
 * <p>Entries expire by absolute timestamps rather than being polled.</p>
 */
public final class ToastState {
    /**
     * Copies the model's fields when pushed, so reassigning the model's fields later has no effect
     * on the entry.
     */
    public static final class Entry {
        public final byte level;
        public final String category;
        public final String message;
        public final String subMessage;
        public final int seq;
        public final long createdAt;
        public final long expireAt;

        Entry(ToastModel model, long ttlMs) {
            this.level = model.level;
            this.category = model.category;
            this.message = model.message;
            this.subMessage = model.subMessage;
            this.seq = model.seq;
            this.createdAt = System.currentTimeMillis();
            // The lifetime is at least 500 ms whatever ttlMs is passed.
            this.expireAt = this.createdAt + Math.max(500L, ttlMs);
        }

        /**
         * Never negative, even after expiry.
         */
        public long remainingMs() {
            return Math.max(0L, expireAt - System.currentTimeMillis());
        }

        public boolean isExpired() {
            return System.currentTimeMillis() >= expireAt;
        }
    }

    /**
     * The oldest entries are dropped once more than six are held.
     */
    private static final int MAX = 6;
    private static final Deque<Entry> queue = new ArrayDeque<>();

    private ToastState() {
    }

    /** Push a new toast onto the ring buffer. */
    public static synchronized void push(ToastModel model) {
        if (model == null) return;
        // Errors last 5000 ms, warnings 4000 ms, and any other level 3000 ms.
        long ttl = switch (model.level) {
            case ToastModel.LEVEL_ERROR -> 5000L;
            case ToastModel.LEVEL_WARN -> 4000L;
            default -> 3000L;
        };
        queue.addLast(new Entry(model, ttl));
        while (queue.size() > MAX) queue.removeFirst();
    }

    /** Snapshot of currently-active entries, oldest first. */
    public static synchronized List<Entry> snapshot() {
        // Prunes expired entries, then returns a copy that callers can use without the lock.
        queue.removeIf(Entry::isExpired);
        return new ArrayList<>(queue);
    }

    /** Returns the most-recent unexpired entry whose category matches and that was
     * created at or after {@code sinceMs}, or null. */
    public static synchronized Entry findLatestByCategory(String category, long sinceMs) {
        if (category == null) return null;
        Entry best = null;
        for (Entry e : queue) {
            if (e.isExpired()) continue;
            if (!category.equalsIgnoreCase(e.category)) continue;
            if (e.createdAt < sinceMs) continue;
            if (best == null || e.createdAt > best.createdAt) best = e;
        }
        return best;
    }

    public static synchronized void clear() {
        queue.clear();
    }
}
