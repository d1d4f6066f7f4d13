/*
 * Handles clicks on the featured screen: kind 0 starts the entrance, and any other kind opens the
 * selected drama. Opening reads the selection, blocks repeat clicks, reports the click, starts a
 * play trace, shows progress and launches PlayDramaJob in the activity's lifecycle scope.
 */
package app.categories.search

import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import tv.dalneno.data.PlayTrace
import tv.dalneno.ui.FeaturedActivity

internal class FeaturedClickListener(
    private val kind: Int,
    private val activity: FeaturedActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                activity.beginEntrance()
            }
            else -> {
                val previewTarget = activity.previewTarget
                // A selectedIndex outside the list returns with nothing changed.
                val drama = activity.dramas.getOrNull(activity.selectedIndex) ?: return
                // Once openingPlayer is set, later clicks return here instead of starting another load.
                if (activity.openingPlayer) return
                activity.impressions[1]?.reportClick()
                val trace = PlayTrace.begin(activity, drama.id)
                activity.openingPlayer = true
                activity.binding.progressBar.visibility = View.VISIBLE
                activity.lifecycleScope.launch { PlayDramaJob(previewTarget, activity, drama, trace).run() }
            }
        }
    }
}
