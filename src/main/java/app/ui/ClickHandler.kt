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
import app.player.PlayerCapabilities
import app.playback.PlayerImpl
import app.tracks.TrackParams
import app.tracks.TrackParamsBuilder

/**
 * kind selects both the action and the type target is cast to.
 */
class ClickHandler(@JvmField val kind: Int, @JvmField val target: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val ref = (target as TrackMenuAdapter).holder
                val player = ref.player
                // Acts only when a player is set and supports(29). Otherwise the click does
                // nothing and the popup stays open.
                if (player != null && (player as PlayerCapabilities).supports(29)) {
                    val params = (ref.player as PlayerImpl).currentParams()
                    val currentPlayer = ref.player
                    val builder = TrackParamsBuilder(params)
                    builder.setTrackType(1)
                    builder.setTrackDisabled(1, false)
                    val newParams = TrackParams(builder)
                    (currentPlayer as PlayerImpl).applyParams(newParams)
                    // The toast is shown before the popup is dismissed.
                    val text = ref.resources.getString(2131820664)
                    ref.toaster.show(1, text)
                    ref.popup.dismiss()
                }
            }
            1 -> {
                val item = target as SettingsItemHolder
                val index = item.index
                val ref = item.holder
                val block = ref.anchor
                // Index 0 plays openTransition and 1 plays closeTransition. Any other index only
                // dismisses the popup.
                if (index == 0) {
                    ref.play(ref.openTransition, block)
                } else if (index == 1) {
                    ref.play(ref.closeTransition, block)
                } else {
                    ref.popup.dismiss()
                }
            }
            2 -> {
                val ref = (target as TrackMenuAdapter).holder
                val player = ref.player
                if (player != null && (player as PlayerCapabilities).supports(29)) {
                    val params = (ref.player as PlayerImpl).currentParams()
                    val currentPlayer = ref.player
                    val builder = TrackParamsBuilder(params)
                    builder.setTrackType(3)
                    builder.disabledFlags = -3
                    val newParams = TrackParams(builder)
                    (currentPlayer as PlayerImpl).applyParams(newParams)
                    ref.popup.dismiss()
                }
            }
            3 -> {
                val activity = (target as RankingActivity)
                // The click is reported before the lookup, so it counts even when no drama opens.
                activity.heroImpressionTracker?.reportClick()
                val dramas = activity.rankingsData
                // Missing data, no "trending" board, or an empty item list all end without
                // navigating.
                val boards = if (dramas != null) dramas.boards else null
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
                // The flag stops repeated taps from starting a second check. Nothing here resets
                // it.
                if (!activity.initialized) {
                    activity.initialized = true
                    (activity.binding.statusText as TextView).setText(2131820814)
                    Analytics.track("update_check_started")
                    // Launched on lifecycleScope, so the check is cancelled if the activity is
                    // destroyed.
                    activity.lifecycleScope.launch(block = UpgradeCheckLoader(activity))
                }
            }
            else -> {
                (target as ProgressIndicator).setShown(true)
            }
        }
    }
}
