package app.categories.search

import android.widget.Toast
import tv.dalneno.R
import tv.dalneno.data.DalneNoApi
import tv.dalneno.ui.RankingActivity
import java.util.concurrent.CancellationException

internal class RankingsLoader(private val activity: RankingActivity) {
    suspend fun load() {
        try {
            DalneNoApi.rankingsFlow().collect { activity.rankingsData = it }
        } catch (error: CancellationException) {
            // Rethrown so that cancellation stops the coroutine rather than showing the error
            // toast.
            throw error
        } catch (e: Exception) {
            // Toast only when nothing was ever collected. Data already shown stays in place.
            if (activity.rankingsData == null) Toast.makeText(activity, R.string.player_source_unavailable, Toast.LENGTH_LONG).show()
        } finally {
            activity.refreshing = false
        }
        // Takes focus only while the activity is alive, has window focus and nothing else is
        // focused.
        if (!activity.isFinishing && !activity.isDestroyed && activity.currentFocus == null && activity.hasWindowFocus()) RankingActivity.focusContent(activity)
    }
}
