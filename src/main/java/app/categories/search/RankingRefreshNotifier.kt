/*
 * Suspending action that tries to resume a ranking drama and, if that fails, lets the user try
 * again.
 */
package app.categories.search

import kotlinx.coroutines.CoroutineScope
import tv.dalneno.R
import tv.dalneno.data.Drama
import tv.dalneno.ui.RankingActivity

internal class RankingRefreshNotifier(
    private val activity: RankingActivity,
    private val drama: Drama
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = openDrama()

    suspend fun openDrama() {
        if (!PlaybackResumer.startResume(activity, drama)) {
            // Clearing the pending flag lets a new request start, and the announcement asks the
            // user to retry.
            activity.dramaRequestPending = false
            activity.binding.root.announceForAccessibility(activity.getString(R.string.drama_load_retry))
        }
    }
}
