/*
 * Opens the player for one drama: a cached target whose drama id matches is reused, otherwise the
 * drama is fetched and turned into a target of playable episodes. The progress bar and the opening
 * flag are cleared before either a player intent is started or PlaybackResumer takes over.
 */
package app.categories.search

import android.view.View
import androidx.media3.common.Player
import java.util.concurrent.CancellationException
import tv.dalneno.data.Drama
import tv.dalneno.data.DalneNoApi
import tv.dalneno.data.PlayTrace
import tv.dalneno.data.preferredVideoUrl
import tv.dalneno.ui.FeaturedActivity

/** Uses the cached [PlayTarget] or fetches the drama, then starts the player; falls back to [PlaybackResumer] when nothing is playable. */
class PlayDramaJob(
    private val cachedTarget: PlayTarget?,
    private val activity: FeaturedActivity,
    private val drama: Drama,
    private val trace: PlayTrace,
) {

    suspend fun run() {
        val target = cachedTarget?.takeIf { it.drama.id == drama.id } ?: buildTarget(fetchDrama())
        activity.binding.progressBar.visibility = View.GONE
        activity.openingPlayer = false
        if (target != null) {
            // A reused cached target continues from the preview position unless its playback has ended (STATE_ENDED).
            val resumePositionMs: Long? = if (cachedTarget === target) {
                val player = activity.player
                if (player == null || player.playbackState != Player.STATE_ENDED) player?.currentPosition?.coerceAtLeast(0L) else 0L
            } else {
                // A freshly built target always starts at position zero.
                0L
            }
            activity.startActivity(
                buildPlayerIntent(
                    activity,
                    target.drama.title.ifBlank { drama.title },
                    target.episodes,
                    target.index,
                    target.drama.type?.name,
                    target.drama.id,
                    target.drama.coverUrl,
                    target.drama.tags,
                    target.drama.orientation,
                    target.drama.description,
                    trace,
                    resumePositionMs,
                    target.drama.totalEpisodes,
                    false,
                ),
            )
        } else {
            PlaybackResumer.resumePlayback(activity, drama, trace)
        }
    }

    /**
     * Cancellation is recorded on the trace and rethrown so the coroutine still stops; any other
     * exception becomes null, which leads to the PlaybackResumer fallback.
     */
    private suspend fun fetchDrama(): Drama? = try {
        DalneNoApi.drama(drama.id)
    } catch (e: CancellationException) {
        trace.fail("cancelled")
        throw e
    } catch (e: Exception) {
        null
    }

    private fun buildTarget(detail: Drama?): PlayTarget? {
        if (detail == null) return null
        var episodes = detail.episodes?.mapNotNull { ep ->
            val url = ep.preferredVideoUrl()
            // Episodes without a usable URL are dropped, and the chosen URL is written into
            // videoUrl.
            if (url.isNullOrBlank()) null else ep.copy(videoUrl = url)
        }?.sortedBy { it.number } ?: return null
        if (episodes.isEmpty()) return null
        val prefs = activity.prefs
        // Playback skips to the second episode only when there is more than one and the first is
        // marked seen: episodes numbered 1, 2, 3 with episode 1 seen give start index 1.
        val start = if (episodes.size > 1 && prefs.getBoolean("episode_seen_${episodes[0].id}", false)) 1 else 0
        return PlayTarget(detail, episodes, start)
    }
}
