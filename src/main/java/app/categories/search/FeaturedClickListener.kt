package app.categories.search

import android.view.View
import android.widget.ProgressBar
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
                val card = activity.cardLayout
                // An out-of-range selectedIndex makes the click do nothing.
                val drama = activity.dramas.getOrNull(activity.selectedIndex) ?: return
                // Once ready is set, later clicks return here instead of starting another load.
                if (activity.ready) return
                activity.impressions[1]?.reportClick()
                val trace = PlayTrace.begin(activity, drama.id)
                // Set before launching, so a repeat click during loading hits the check above.
                activity.ready = true
                (activity.binding.progressBar as ProgressBar).visibility = View.VISIBLE
                activity.lifecycleScope.launch { PlayDramaJob(card, activity, drama, trace).run() }
            }
        }
    }
}
