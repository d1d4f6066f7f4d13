/*
 * Selects a watchlist tab as soon as its view gains focus, so moving focus onto a tab switches to
 * it without a click.
 */
package app.categories.search;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import tv.dalneno.ui.WatchlistActivity;

public final class WatchlistTabFocusListener implements View.OnFocusChangeListener {
    public final WatchlistActivity activity;
    public final int index;

    public WatchlistTabFocusListener(WatchlistActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        int index = this.index;
        WatchlistActivity activity = this.activity;
        switch (index) {
            case 0: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Losing focus does nothing. The tab that gains focus makes its own selection, so
                // a move between tabs selects only once.
                if (focused) {
                    activity.selectTab(0);
                    break;
                }
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                if (focused) {
                    // As with the click listener, every index other than 0 maps to tab 1.
                    activity.selectTab(1);
                    break;
                }
                return;
            }
        }
    }
}
