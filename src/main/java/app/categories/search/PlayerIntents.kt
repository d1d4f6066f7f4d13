/*
 * Packs everything PlayerActivity needs to start playback into one Intent: the drama's details, a
 * PlayTrace serialized with Gson, and several per-episode lists. Each episode list is built by
 * mapping over the same episodes in the same order. So index i in every list describes the same
 * episode, and episode_index selects the starting one among them.
 */
package app.categories.search

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson
import tv.dalneno.R
import tv.dalneno.data.Episode
import tv.dalneno.data.PlayTrace
import tv.dalneno.data.preferredVideoUrl
import tv.dalneno.ui.PlayerActivity

fun buildPlayerIntent(
    context: Activity,
    title: String,
    episodes: List<Episode>,
    startIndex: Int,
    platform: String?,
    dramaId: Int,
    cover: String?,
    tags: List<String>,
    orientation: String?,
    description: String?,
    existingTrace: PlayTrace?,
    initialPositionMs: Long?,
    declaredTotal: Int,
    resumeAttemptEmitted: Boolean = false,
): Intent =
    Intent(context, PlayerActivity::class.java).apply {
        // Continue the caller's trace when one is given; otherwise start a new one.
        val trace =
            existingTrace
                ?: PlayTrace.begin(context, dramaId, "active", "user")
        putExtra("play_trace", Gson().toJson(trace))
        putExtra("drama_id", dramaId)
        putExtra("drama_cover", cover)
        putStringArrayListExtra(
            "drama_tags",
            ArrayList(tags),
        )
        putExtra("drama_orientation", orientation)
        putExtra("drama_desc", description)
        putStringArrayListExtra(
            "episode_urls",
            ArrayList(episodes.map { it.preferredVideoUrl() }),
        )
        putStringArrayListExtra(
            "episode_labels",
            ArrayList(
                episodes.map {
                    // Each label is the player_episode_label string formatted with the episode
                    // number, resolved through the activity's resources.
                    context.getString(R.string.player_episode_label, it.number)
                },
            ),
        )
        // Episodes without a positive id are keyed by their video URL.
        putStringArrayListExtra(
            "episode_ids",
            ArrayList(
                episodes.map { ep ->
                    if (ep.id > 0) ep.id.toString() else ep.preferredVideoUrl()
                },
            ),
        )
        // One JSON entry per episode, in the same order as the episode URLs.
        putStringArrayListExtra(
            "episode_subtitle_tracks",
            ArrayList(episodes.map { Gson().toJson(it.subtitles) }),
        )
        putIntegerArrayListExtra(
            "episode_numbers",
            ArrayList(episodes.map { it.number }),
        )
        putExtra("episode_index", startIndex)
        if (initialPositionMs != null) {
            // The start position is sent only when one is given, and a negative value is raised to
            // 0 (for example, -500 becomes 0).
            putExtra(
                "start_position_ms",
                initialPositionMs.coerceAtLeast(0L),
            )
        }
        // The declared total is passed separately from the episode lists, so it can differ from
        // episodes.size.
        putExtra("declared_total_episodes", declaredTotal)
        putExtra("resume_attempt_emitted", resumeAttemptEmitted)
        putExtra("drama_title", title)
        putExtra("drama_platform", platform)
    }
