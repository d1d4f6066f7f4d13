package app.categories.search

import tv.dalneno.R
import tv.dalneno.data.Drama
import tv.dalneno.ui.RankingActivity

internal class RankingRefreshNotifier(
    private val activity: RankingActivity,
    private val drama: Drama
) {
    suspend fun notify() {
        // If resuming fails to start, clear the pending flag so a new request can begin, and
        // announce the retry message.
        if (!PlaybackResumer.startResume(activity, drama)) {
            activity.dramaRequestPending = false
            activity.binding.contentView.announceForAccessibility(activity.getString(R.string.drama_load_retry))
        }
    }
}
