package app.categories.search;

import java.util.Comparator;

import tv.dalneno.data.Drama;

/**
 * Browse order of the categories grid: kind 4 newest first (updated_at, ISO text, missing last),
 * any other kind most viewed first.
 */
public final class DramaOrder implements Comparator<Drama> {
    public final int kind;

    public DramaOrder(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Drama a, Drama b) {
        if (this.kind == 4) {
            String left = a.getUpdatedAt() != null ? a.getUpdatedAt() : "";
            String right = b.getUpdatedAt() != null ? b.getUpdatedAt() : "";
            return right.compareTo(left);
        }
        return Long.compare(b.getViewCount(), a.getViewCount());
    }
}
