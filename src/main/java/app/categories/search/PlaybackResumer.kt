/*
 * Resumes playback of a drama by reading its saved watch progress, fetching episode details,
 * keeping only episodes with a usable video URL, choosing a start episode and position, and
 * launching the player. startResume opens a PlayTrace and hands it to resumePlayback, which emits
 * resume_attempt only when a progress entry exists. Each early return goes through
 * reportResumeFailure, so the trace is failed with a reason. A fetch error other than cancellation
 * falls back to the drama's own first episode. Cancellation is reported and then rethrown.
 */
package app.categories.search

import android.app.Activity
import android.content.Context.MODE_PRIVATE
import android.os.SystemClock
import android.widget.Toast
import java.util.concurrent.CancellationException
import tv.dalneno.R
import tv.dalneno.data.Analytics
import tv.dalneno.data.Drama
import tv.dalneno.data.DalneNoApi
import tv.dalneno.data.PlayTrace
import tv.dalneno.data.preferredVideoUrl
import tv.dalneno.ui.WatchProgress.Entry

internal object PlaybackResumer {

    suspend fun startResume(activity: Activity, drama: Drama): Boolean {
        val trace = PlayTrace.begin(activity, drama.id)
        return resumePlayback(activity, drama, trace)
    }

    /**
     * Emits resume_result, with latency measured from trace.requestedAt, only when a progress
     * entry existed, which pairs it with resume_attempt; trace.fail runs in both cases.
     */
    private fun reportResumeFailure(
        entry: Entry?,
        trace: PlayTrace,
        base: Map<String, Any?>,
        reason: String
    ) {
        if (entry != null) {
            val latency = SystemClock.elapsedRealtime() - trace.requestedAt
            trace.emit("resume_result", base + mapOf("success" to false, "reason" to reason, "resume_latency_ms" to latency))
        }
        trace.fail(reason)
    }

    suspend fun resumePlayback(activity: Activity, drama: Drama, trace: PlayTrace): Boolean {
        val entry = WatchProgressStore.load(activity)[drama.id.toString()]
        // The expected episode prefers a positive recentEpisodeNumber, then episodeNumber, then 0;
        // for example, a recent value of 0 with episodeNumber 4 gives 4.
        val base = mapOf(
            "expected_episode" to (entry?.recentEpisodeNumber?.takeIf { it > 0 } ?: entry?.episodeNumber ?: 0),
            "expected_position_ms" to (entry?.recentPositionMs ?: 0L)
        )
        if (entry != null) trace.emit("resume_attempt", base)
        val detail = try {
            DalneNoApi.drama(drama.id)
        } catch (cancel: CancellationException) {
            reportResumeFailure(entry, trace, base, "cancelled")
            throw cancel
        } catch (e: Exception) {
            null
        }
        // Each episode's videoUrl is replaced by preferredVideoUrl, blank ones are dropped, and
        // the rest are sorted by number, so list indices follow ascending episode order.
        val episodes = detail?.episodes
            ?.map { it.copy(videoUrl = it.preferredVideoUrl()) }
            ?.filter { it.videoUrl.isNotBlank() }
            ?.sortedBy { it.number }
            ?: emptyList()
        val playable = episodes.ifEmpty { listOfNotNull(drama.firstEpisode).map { it.copy(videoUrl = it.preferredVideoUrl()) }.filter { it.videoUrl.isNotBlank() } }
        if (playable.isEmpty()) {
            reportResumeFailure(entry, trace, base, "no_playable_episode")
            return false
        }
        val prefs = activity.getSharedPreferences("dalneno_playback", MODE_PRIVATE)
        // Episodes are matched by id, or by their video URL when they have no id.
        val savedIndex = playable.indexOfFirst {
            (if (it.id > 0) it.id.toString() else it.preferredVideoUrl()) == entry?.recentEpisodeId
        }
        // For progressVersion 1 entries, a recent episode that is missing from the list stops the
        // resume with a toast rather than falling back to another episode.
        if (entry != null && entry.progressVersion == 1 && savedIndex < 0) {
            Toast.makeText(activity, R.string.resume_episode_unavailable, Toast.LENGTH_LONG).show()
            reportResumeFailure(entry, trace, base, "resume_episode_unavailable")
            return false
        }

        if (savedIndex >= 0 && entry != null) {
            val next = savedIndex + 1
            // After a completed episode the next one must be present: saved number 3 followed by 5
            // counts as missing, and so does a last saved number 3 when totalEpisodes is 10.
            val missingNext = if (entry.recentCompleted) {
                if (savedIndex < playable.lastIndex) {
                    playable[next].number != playable[savedIndex].number + 1
                } else {
                    savedIndex == playable.lastIndex && (detail?.totalEpisodes ?: 0) > playable[savedIndex].number
                }
            } else {
                false
            }
            if (missingNext) {
                Toast.makeText(activity, R.string.playback_episode_unavailable, Toast.LENGTH_LONG).show()
                reportResumeFailure(entry, trace, base, "next_episode_unavailable")
                return false
            }
        }

        val startIndex = when {
            // A completed episode advances one index; the coerce keeps the last index when the
            // completed episode is already the last one.
            savedIndex >= 0 && entry?.recentCompleted == true -> (savedIndex + 1).coerceAtMost(playable.lastIndex)
            savedIndex >= 0 && entry != null -> savedIndex
            else -> {
                // With no matched recent episode, the choice uses per-episode seen flags and
                // positions stored under keys built from each episode id.
                val numbers = playable.map { it.number }
                val seen = playable.map { prefs.getBoolean("episode_seen_${it.id}", false) }
                val positions = playable.map { prefs.getLong("episode_position_${it.id}", 0L) }
                val savedEpisode = WatchProgressStore.load(activity)[drama.id.toString()]?.episodeNumber ?: 0
                require(numbers.isNotEmpty() && numbers.size == seen.size && numbers.size == positions.size)
                // Highest episode number already marked as seen, or 0 when none is.
                val lastSeen = numbers.indices.filter { seen[it] }.maxOfOrNull { numbers[it] } ?: 0
                val savedEpisodeIndex = numbers.indexOf(savedEpisode)
                // Continue the saved episode only while it is partly watched and past the last seen one.
                if (savedEpisodeIndex < 0 || seen[savedEpisodeIndex] || positions[savedEpisodeIndex] <= 0L ||
                    numbers[savedEpisodeIndex] <= lastSeen
                ) {
                    // Starts at the first episode numbered above the highest seen one, or at the
                    // last episode when all are seen; for numbers 1, 2, 3 with 1 and 2 seen, this
                    // gives index 2.
                    numbers.indexOfFirst { it > lastSeen }.takeIf { it >= 0 } ?: numbers.lastIndex
                } else {
                    savedEpisodeIndex
                }
            }
        }
        // An unfinished matched episode resumes at recentPositionMs; other cases with an entry use
        // the stored position of the chosen episode; with no entry, null is passed.
        val startPos = when {
            savedIndex >= 0 && entry != null && !entry.recentCompleted -> entry.recentPositionMs
            entry != null -> prefs.getLong("episode_position_${playable[startIndex].id}", 0L)
            else -> null
        }
        activity.startActivity(
            buildPlayerIntent(
                context = activity,
                title = detail?.title?.takeIf { it.isNotBlank() } ?: drama.title,
                episodes = playable,
                startIndex = startIndex,
                platform = detail?.type?.name ?: drama.type?.name,
                dramaId = drama.id,
                cover = detail?.coverUrl ?: drama.coverUrl,
                tags = detail?.tags ?: drama.tags,
                orientation = detail?.orientation ?: drama.orientation,
                description = detail?.description ?: drama.description,
                existingTrace = trace,
                initialPositionMs = startPos,
                declaredTotal = detail?.totalEpisodes ?: drama.totalEpisodes,
                resumeAttemptEmitted = entry != null
            )
        )
        // Tracked only after the player activity is started, recording the chosen episode's number
        // rather than its index.
        Analytics.track("playback_start", mapOf("drama_id" to drama.id, "title" to drama.title, "episode" to playable[startIndex].number))
        return true
    }
}
