package app.categories.search

import android.view.View
import android.widget.Toast
import tv.dalneno.R
import tv.dalneno.data.Drama
import tv.dalneno.ui.HomeActivity

/**
 * Starts playback of [drama] through [PlaybackResumer.startResume], then hides the loading view
 * and clears the detail-loading flag. Shows a short toast when starting failed.
 *
 * @param activity the home screen.
 * @param drama the drama to play.
 */
internal suspend fun startPlaybackFromHome(
    activity: HomeActivity,
    drama: Drama
) {
    val started =
        PlaybackResumer.startResume(activity, drama)
    // Loading view and flag are cleared on both outcomes, so a failed start does not leave the
    // screen stuck loading.
    activity.binding.loadingView.visibility = View.GONE
    activity.detailLoading = false
    // The toast is shown only when starting failed.
    if (started) return
    Toast.makeText(
        activity, R.string.detail_unavailable, Toast.LENGTH_SHORT
    ).show()
}
