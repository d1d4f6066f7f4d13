/*
 * Global focus listener with two behaviors chosen by mode: mode 0 expands or collapses a
 * SidebarController according to where focus lands, and any other mode lets a RankingActivity
 * apply rankings data it had held back.
 */
package app.categories.search;

import android.view.View;
import android.view.ViewTreeObserver;

import kotlin.jvm.internal.Intrinsics;
import tv.dalneno.data.RankingsData;
import tv.dalneno.ui.RankingActivity;

public final class GlobalFocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final int mode;
    public final Object target;

    public GlobalFocusListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalFocusChangeListener
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        switch (this.mode) {
            case 0:
                SidebarController sidebarController = (SidebarController) this.target;
                Intrinsics.checkNotNullParameter(sidebarController, "this$0");
                // Focus moving into the container expands it. Focus leaving collapses it only when
                // newFocus is non-null, no focus is pending, no navigation runs and the window has
                // focus; a null newFocus leaves the sidebar as it is.
                if (newFocus == null || !sidebarController.isDescendantOfContainer(newFocus)) {
                    if (newFocus != null && !sidebarController.pendingFocus && !sidebarController.navigating && sidebarController.activity.hasWindowFocus()) {
                        sidebarController.setExpanded(false, true);
                    }
                    return;
                }
                sidebarController.setExpanded(true, true);
                return;
            default:
                RankingActivity rankingActivity = (RankingActivity) this.target;
                Intrinsics.checkNotNullParameter(rankingActivity, "this$0");
                SidebarController rail = rankingActivity.rail;
                if (rail != null && rail.hasFocusOrPending()) {
                    // Cached data is applied only while the rail has focus or pending focus. The
                    // cache is cleared before binding, so the same data is bound once.
                    RankingsData rankingsData = rankingActivity.cachedRankingsData;
                    if (rankingsData != null) {
                        rankingActivity.cachedRankingsData = null;
                        rankingActivity.rankingsData = rankingsData;
                        rankingActivity.bindRankings();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
