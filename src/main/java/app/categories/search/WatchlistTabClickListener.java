/*
 * Selects a watchlist tab when its button is clicked, with the tab fixed at construction.
 */
package app.categories.search;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import tv.dalneno.ui.WatchlistActivity;

public final class WatchlistTabClickListener implements View.OnClickListener {
    public final WatchlistActivity activity;
    /**
     * Tab position captured when the listener is created and never changed.
     */
    public final int index;

    public WatchlistTabClickListener(WatchlistActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int index = this.index;
        WatchlistActivity activity = this.activity;
        // Only index 0 selects tab 0. Any other index, not just 1, selects tab 1.
        switch (index) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.selectTab(0);
                return;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.selectTab(1);
                return;
        }
    }
}
