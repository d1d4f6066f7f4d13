/*
 * Runs an automatic preview for the selected drama on the featured screen. After an optional pause
 * it opens a play trace, loads the drama detail and picks an episode. It then binds the activity's
 * shared player to the second card's view and starts playback. Each early exit records a reason on
 * the trace before returning.
 */
package app.categories.search

import android.net.Uri
import android.view.View
import androidx.media3.common.MediaItem
import kotlinx.coroutines.delay
import tv.dalneno.data.Drama
import tv.dalneno.data.DalneNoApi
import tv.dalneno.data.PlayTrace
import tv.dalneno.data.PlaybackTelemetry
import tv.dalneno.data.Telemetry
import tv.dalneno.data.preferredVideoUrl
import tv.dalneno.ui.FeaturedActivity
import java.util.concurrent.CancellationException

class PreviewPlayer(private val skipDelay: Boolean, private val activity: FeaturedActivity,
    private val drama: Drama) {

    suspend fun run() {
        // Without skipDelay, cancelling within 450 ms stops the preview before the trace is opened
        // or any request is made.
        if (!skipDelay) delay(450)
        // Impression params for slot 1 are used when present. Otherwise a default source map
        // records the selected position.
        val promoSource = (activity.impressions[1]?.params as Map<String, Any>?) ?: mapOf(
            "source_screen" to "discover",
            "placement" to "primary_card",
            "position" to activity.selectedIndex
        )
        val trace = PlayTrace.begin(activity, drama.id, "preview", "preview_auto", promoSource)
        // Cancellation fails the trace and is rethrown. Other load errors fail it and end the
        // preview without rethrowing.
        val detail = try { DalneNoApi.drama(drama.id) } catch (e: CancellationException) {
            trace.fail("cancelled")
            throw e } catch (e: Exception) {
            trace.fail("resolve_failed")
            return
        }
        // Only episodes with a non-blank preferred URL are kept, sorted by number, so index 0 is
        // the lowest-numbered playable episode.
        val playable = detail.episodes
            .map { episode -> episode.copy(videoUrl = episode.preferredVideoUrl()) }
            .filter { episode -> !episode.videoUrl.isNullOrBlank() }
            .sortedBy { episode -> episode.number }
        if (playable.isEmpty()) {
            trace.fail("no_playable_episode_or_superseded")
            return
        }
        // The selection may have moved on while the drama was loading.
        if (activity.dramas.getOrNull(activity.selectedIndex)?.id != drama.id) {
            trace.fail("no_playable_episode_or_superseded")
            return
        }
        // Start with the second episode when the first one has already been seen.
        val index = if (playable.size > 1 && activity.prefs.getBoolean("episode_seen_${playable[0].id}", false)) {
            1
        } else 0
        // The target is stored before the player and card checks, so it stays set even when those
        // checks fail.
        activity.previewTarget = PlayTarget(detail, playable, index)
        val episode = playable[index]
        val player = activity.player
        if (player == null) {
            trace.fail("player_unavailable")
            return
        }
        val views = activity.cards.getOrNull(1) ?: run {
            trace.fail("card_unavailable")
            return
        }
        views.playerView.player = player
        // The view is shown fully transparent and the progress is reset. Nothing in this method
        // raises the alpha.
        views.playerView.alpha = 0f
        views.playerView.visibility = View.VISIBLE
        views.progressBar.visibility = View.VISIBLE
        views.progressBar.progress = 0
        activity.hideBanner()
        // Any earlier telemetry is closed before the new media item replaces the old one.
        activity.telemetry?.close("preview_change")
        val uri = episode.videoUrl?.let(Uri::parse)
        player.setMediaItem(MediaItem.Builder().setUri(uri).build())
        activity.telemetry = if (Telemetry.enabled) {
            PlaybackTelemetry(activity, player, trace) { mapOf("episode_id" to episode.id, "episode_number" to episode.number) }
        } else null
        player.prepare()
        player.playWhenReady = true
    }
}
