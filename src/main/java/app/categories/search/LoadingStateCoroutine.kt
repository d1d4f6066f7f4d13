package app.categories.search

import android.view.View
import tv.dalneno.R
import tv.dalneno.data.Drama
import tv.dalneno.ui.CategoriesActivity

class LoadingStateCoroutine(
    private val activity: CategoriesActivity,
    private val drama: Drama,
) {
    /**
     * The indicator stays visible while the resume is attempted. A false result shows the
     * open-failed empty state.
     */
    suspend fun run() {
        activity.binding.loadingIndicator.visibility = View.VISIBLE
        val resumed = PlaybackResumer.startResume(activity, drama)
        activity.binding.loadingIndicator.visibility = View.GONE
        if (!resumed) {
            activity.showEmptyState(R.string.open_failed)
        }
    }
}
