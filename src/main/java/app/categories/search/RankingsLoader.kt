/*
 * Collects ranking data into the ranking screen, either binding it at once or holding it in a
 * cache. Afterwards it moves focus to the content when nothing has focus.
 */
package app.categories.search

import android.os.SystemClock
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import tv.dalneno.R
import tv.dalneno.data.DalneNoApi
import tv.dalneno.ui.RankingActivity
import java.util.concurrent.CancellationException

internal class RankingsLoader(private val activity: RankingActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = load()

    suspend fun load() {
        try {
            DalneNoApi.rankingsFlow().collect { envelope ->
                val data = envelope?.data ?: return@collect
                activity.lastLoadedAt = SystemClock.elapsedRealtime()
                // Bound at once while nothing is shown or the rail has focus; otherwise kept until
                // focus reaches the rail, so the lists do not change under the user's focus.
                if (activity.rankingsData == null || activity.rail.hasFocusOrPending()) {
                    activity.cachedRankingsData = null
                    activity.rankingsData = data
                    activity.bindRankings()
                } else {
                    activity.cachedRankingsData = data
                }
            }
        } catch (error: CancellationException) {
            throw error
        } catch (e: Exception) {
            // The toast shows only when no rankings were ever bound, so a failed refresh leaves
            // the old lists in place without a message.
            if (activity.rankingsData == null) Toast.makeText(activity, R.string.player_source_unavailable, Toast.LENGTH_LONG).show()
        } finally {
            // Cleared on success, error or cancellation, so a later load can be requested.
            activity.rankingsRequestPending = false
        }
        // This is not reached on cancellation, because that exception is rethrown above.
        if (!activity.isFinishing && !activity.isDestroyed && activity.currentFocus == null && activity.hasWindowFocus()) RankingActivity.focusContent(activity)
    }
}
