package collections

import androidx.lifecycle.lifecycleScope
import app.categories.search.WatchlistDramaHandler
import kotlinx.coroutines.launch
import tv.dalneno.data.Drama
import tv.dalneno.ui.WatchlistActivity

/**
 * Merged `(Drama) -> Unit` card clicks; kind 9 opens a watchlist card's drama in the player.
 */
class ItemClickHandler(private val kind: Int, private val target: Any) : (Drama) -> Unit {
    override fun invoke(drama: Drama) {
        when (kind) {
            9 -> {
                val activity = target as WatchlistActivity
                activity.lifecycleScope.launch(block = WatchlistDramaHandler(activity, drama))
            }
        }
    }
}
