/*
 * Shows the categories screen's loading indicator while PlaybackResumer tries to resume a drama.
 * It then hides the indicator and shows an open-failed status if resuming returned false.
 */
package app.categories.search

import android.view.View
import tv.dalneno.R
import tv.dalneno.data.Drama
import tv.dalneno.ui.CategoriesActivity

/** Opens [drama] from the categories screen, with the loading indicator shown meanwhile. */
suspend fun openDrama(activity: CategoriesActivity, drama: Drama) = LoadingStateCoroutine(activity, drama).run()

class LoadingStateCoroutine(
    private val activity: CategoriesActivity,
    private val drama: Drama,
) {
    suspend fun run() {
        activity.binding.loading.visibility = View.VISIBLE
        val resumed = PlaybackResumer.startResume(activity, drama)
        // The indicator is hidden only after startResume returns, whether or not the resume
        // succeeded.
        activity.binding.loading.visibility = View.GONE
        if (!resumed) {
            CategoriesActivity.showStatus(activity, R.string.open_failed)
        }
    }
}
