/*
 * Holds the watchlist screen's views exactly as the caller passes them; nothing here looks views
 * up or checks them, so a null argument stays null in its field.
 */
package bindings;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** View binding of the watchlist screen (layout activity_watchlist). */
public final class WatchlistBinding {
    public final FrameLayout root;
    public final TextView emptyText;
    public final RecyclerView grid;
    public final TextView header;
    public final TextView historyTab;
    public final TextView favoritesTab;

    /**
     * Arguments follow the field order; four of them are TextViews, so a swapped pair still
     * compiles.
     */
    public WatchlistBinding(FrameLayout root, TextView emptyText, RecyclerView grid, TextView header,
            TextView historyTab, TextView favoritesTab) {
        this.root = root;
        this.emptyText = emptyText;
        this.grid = grid;
        this.header = header;
        this.historyTab = historyTab;
        this.favoritesTab = favoritesTab;
    }

    public FrameLayout getRoot() {
        return root;
    }
}
