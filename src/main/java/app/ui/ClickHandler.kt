/*
 * Dispatches one click listener by kind to open a ranking item, start an update check, or show a
 * progress indicator.
 */
package app.ui

import android.view.View
import android.widget.TextView
import app.categories.search.ProgressIndicator
import app.categories.search.UpgradeCheckLoader
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import tv.dalneno.data.Analytics
import tv.dalneno.ui.RankingActivity
import tv.dalneno.ui.SettingsActivity

/**
 * kind selects both the action and the type target is cast to: 3 Ranking hero, 4 Settings update
 * check, any other ProgressIndicator.
 */
class ClickHandler(@JvmField val kind: Int, @JvmField val target: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            // Reports the click through the tracker when present, then opens the first item of the
            // trending board only if every link from rankingsData to its drama exists; otherwise
            // nothing opens.
            3 -> {
                val activity = (target as RankingActivity)
                activity.heroImpressionTracker?.reportClick()
                val rankings = activity.rankingsData
                val boards = if (rankings != null) rankings.boards else null
                val board = boards?.get("trending")
                val items = if (board != null) board.items else null
                val item = items?.firstOrNull()
                val drama = if (item != null) item.drama else null
                if (drama != null) {
                    activity.openDrama(drama)
                }
            }
            4 -> {
                val activity = (target as SettingsActivity)
                // The flag is set before launching and never cleared here, so repeated taps start
                // one check at most.
                if (!activity.initialized) {
                    activity.initialized = true
                    (activity.binding.buildText as TextView).setText(2131820814)
                    Analytics.track("update_check_started")
                    // UpgradeCheckLoader runs as the coroutine body in the activity's lifecycle
                    // scope, so it is cancelled along with the activity.
                    activity.lifecycleScope.launch(block = UpgradeCheckLoader(activity))
                }
            }
            else -> {
                (target as ProgressIndicator).setShown(true)
            }
        }
    }
}
