package app.categories.search

import tv.dalneno.data.Drama
import tv.dalneno.ui.WatchlistActivity

class WatchlistDramaHandler(private val activity: WatchlistActivity, private val drama: Drama) {
    suspend fun run() {
        // Suspends until playback of this drama has been resumed.
        PlaybackResumer.resumePlayback(activity, drama)
    }
}
