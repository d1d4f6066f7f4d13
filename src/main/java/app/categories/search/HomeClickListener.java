/*
 * Shared click handler whose mode picks the action. Mode 0 reports a click on the current hero
 * item and opens its detail; any other mode reloads the home screen.
 */
package app.categories.search;

import android.view.View;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;
import tv.dalneno.data.Drama;
import tv.dalneno.ui.HomeActivity;

public final class HomeClickListener implements View.OnClickListener {
    public final HomeActivity host;
    public final int mode;

    public HomeClickListener(HomeActivity homeActivity, int mode) {
        this.mode = mode;
        this.host = homeActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        HomeActivity homeActivity = this.host;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                ImpressionTracker impressionTracker = homeActivity.heroImpressionTracker;
                if (impressionTracker != null) {
                    impressionTracker.reportClick();
                }
                // getOrNull returns null when heroIndex is outside heroDramas, for example index 3
                // with three items, or any index on an empty list. No detail is then opened,
                // although the click was already reported.
                Drama drama = CollectionsKt.getOrNull(homeActivity.heroDramas, homeActivity.heroIndex);
                if (drama != null) {
                    homeActivity.loadDetail(drama);
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                homeActivity.refreshHome();
                break;
        }
    }
}
