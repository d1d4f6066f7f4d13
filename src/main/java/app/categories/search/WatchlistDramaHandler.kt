/*
 * Suspend callback that resumes playback of one drama on the watchlist screen by passing the
 * activity and drama to PlaybackResumer. The scope argument is not used.
 */
package app.categories.search

import kotlinx.coroutines.CoroutineScope
import tv.dalneno.data.Drama
import tv.dalneno.ui.WatchlistActivity

class WatchlistDramaHandler(private val activity: WatchlistActivity, private val drama: Drama) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        PlaybackResumer.startResume(activity, drama)
    }
}
