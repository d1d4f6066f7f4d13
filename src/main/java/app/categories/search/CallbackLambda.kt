package app.categories.search

import android.view.View
import androidx.media3.common.Player
import tv.dalneno.ui.PlayerActivity

/**
 * One-argument callbacks merged by kind. 2: search suggestion focus, the
 * focused flag becomes the view's selected state (which runs its marquee); target is the view.
 * 3: the player's episode fields for playback telemetry, by playlist index; target is the
 * PlayerActivity and extra its player.
 */
class CallbackLambda(private val target: Any, private val kind: Int, private val extra: Any?) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = when (kind) {
        2 -> {
            (target as View).isSelected = value as Boolean
            Unit
        }
        else -> {
            val activity = target as PlayerActivity
            val player = extra as Player
            val index = value as Int
            mapOf(
                "episode_index" to index,
                "episode_number" to activity.episodeNumberAt(index),
                "episode_id" to (if (index in 0 until player.mediaItemCount) player.getMediaItemAt(index).mediaId else null),
                "total_episodes" to activity.totalEpisodeCount(),
            )
        }
    }
}
