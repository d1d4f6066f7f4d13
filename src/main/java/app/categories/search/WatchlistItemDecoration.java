/*
 * Spaces watchlist items by adding a gap to the right of and below each one, sized from a
 * dimension resource of the activity.
 */
package app.categories.search;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import tv.dalneno.ui.WatchlistActivity;

public final class WatchlistItemDecoration extends RecyclerView.ItemDecoration {
    public final WatchlistActivity activity;

    public WatchlistItemDecoration(WatchlistActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        Intrinsics.checkNotNullParameter(rect, "outRect");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(recyclerView, "parent");
        Intrinsics.checkNotNullParameter(state, "state");
        WatchlistActivity watchlistActivity = activity;
        Resources resources = watchlistActivity.getResources();
        int dimenId = 2131165275;
        // Only the right and bottom offsets are set, so every item, including those in the last
        // column and row, gets the gap after it. The same size is read from resources twice on
        // every call, as whole pixels.
        rect.right = resources.getDimensionPixelSize(dimenId);
        rect.bottom = watchlistActivity.getResources().getDimensionPixelSize(dimenId);
    }
}
