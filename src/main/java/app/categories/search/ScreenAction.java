/*
 * Runs one small action chosen by the kind fixed at construction, casting the stored target to the
 * screen or controller that kind expects. Only kind 8 returns a real value; every other path ends
 * by returning Unit.
 */
package app.categories.search;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import tv.dalneno.ui.CategoriesActivity;
import tv.dalneno.ui.PlayerActivity;
import tv.dalneno.ui.RankingActivity;
import tv.dalneno.ui.SettingsActivity;
import tv.dalneno.ui.WatchlistActivity;

/**
 * Small screen actions, kind picks one: 5, 9, 10, 11 leave the rail for the content of
 * Categories, Ranking, Settings and Watchlist; 7 ends the rail's slide; 8 opens the player's
 * preferences (a lazy initializer).
 */
@SuppressWarnings("rawtypes")
public final class ScreenAction implements Function0 {
    /**
     * Chooses the case in invoke and must match the target's class, or that case's cast throws
     * ClassCastException.
     */
    public final int kind;
    public final Object target;

    public ScreenAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 5: {
                CategoriesActivity activity = (CategoriesActivity) this.target;
                if (activity.isSearchMode()) {
                    activity.focusKeyboardKeys();
                } else {
                    // In browse mode the rail collapses at once, while the focus move is posted to
                    // the list, so it runs later from the main thread's queue.
                    activity.railController.collapseIfUnfocused();
                    activity.binding.categoryList.post(new CategoriesFocusRunnable(activity, 5));
                }
                break;
            }
            case 7: {
                SidebarController controller = (SidebarController) this.target;
                controller.animating = false;
                controller.resetSiblingViews();
                break;
            }
            case 8:
                // Returns the private dalneno_playback preferences instead of Unit; as a lazy
                // initializer, this is the value the caller keeps.
                return ((PlayerActivity) this.target).getSharedPreferences("dalneno_playback", Context.MODE_PRIVATE);
            case 9:
                RankingActivity.focusContent((RankingActivity) this.target);
                break;
            case 10: {
                SettingsActivity activity = (SettingsActivity) this.target;
                activity.rail.collapseIfUnfocused();
                activity.binding.checkUpdateText.requestFocus();
                break;
            }
            // Every kind not listed above, 11 among them, lands here.
            default:
                ((WatchlistActivity) this.target).restoreFocus();
                break;
        }
        return Unit.INSTANCE;
    }
}
