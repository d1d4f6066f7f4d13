package backpress;

import android.app.Activity;
import android.view.View;

import androidx.activity.OnBackPressedCallback;

import app.categories.search.UpgradeClickListener;
import tv.dalneno.ui.CategoriesActivity;
import tv.dalneno.ui.PlayerActivity;
import tv.dalneno.ui.RankingActivity;
import tv.dalneno.ui.SettingsActivity;
import tv.dalneno.ui.UpgradeActivity;
import tv.dalneno.ui.WatchlistActivity;

/**
 * Back press of every screen; kind picks the screen: 1 Categories, 4 Player, 5 Ranking, 6 Settings,
 * 7 Upgrade, 8 Watchlist. On rail screens back first moves focus to the rail, then leaves the app.
 */
public final class BackPressCallback extends OnBackPressedCallback {
    public final Activity activity;
    public final int kind;

    public BackPressCallback(Activity activity, int kind) {
        super(true);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void handleOnBackPressed() {
        switch (this.kind) {
            case 1: {
                CategoriesActivity categories = (CategoriesActivity) this.activity;
                // An open filter panel closes first.
                if (categories.binding.filterPanel.third.getVisibility() == View.VISIBLE) {
                    categories.hideFilterPanel();
                } else {
                    categories.railController.exitApp();
                }
                return;
            }
            case 4: {
                PlayerActivity player = (PlayerActivity) this.activity;
                // Open panels close first; otherwise back leaves the player.
                if (player.isSubtitlePanelShown()) {
                    player.hideSubtitlePanel();
                } else if (player.isErrorPanelShown()) {
                    player.hideErrorPanel();
                } else {
                    player.finish();
                }
                return;
            }
            case 5:
                ((RankingActivity) this.activity).rail.exitApp();
                return;
            case 6:
                ((SettingsActivity) this.activity).rail.exitApp();
                return;
            case 7:
                // Same as the "later" button: a forced upgrade closes the app, an optional one is deferred.
                new UpgradeClickListener((UpgradeActivity) this.activity, 1).onClick(null);
                return;
            default:
                ((WatchlistActivity) this.activity).rail.exitApp();
                return;
        }
    }
}
