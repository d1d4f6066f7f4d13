package recycler;

import java.util.Comparator;

import tv.dalneno.ui.WatchProgress;

/**
 * Merged comparators of watch-progress entries: kind 9 orders the watch history, kind 10 the
 * continue-watching row. Both put the most recently updated entry first.
 */
public final class OrderComparator implements Comparator<WatchProgress.Entry> {
    public final int kind;

    public OrderComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(WatchProgress.Entry a, WatchProgress.Entry b) {
        return Long.compare(b.getUpdatedAt(), a.getUpdatedAt());
    }
}
