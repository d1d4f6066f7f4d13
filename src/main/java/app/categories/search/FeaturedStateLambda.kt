package app.categories.search

import android.content.Context
import tv.dalneno.ui.FeaturedActivity

/** Index 0 requests focus on the stage; any other index returns the playback preferences. */
class FeaturedStateLambda(
    private val activity: FeaturedActivity,
    private val index: Int,
) : () -> Any? {

    /**
     * Index 0 returns whatever requestStageFocus returns; every other index returns the same
     * preferences file.
     */
    override fun invoke(): Any? = when (index) {
        0 -> {
            activity.requestStageFocus(force = true)
        }

        else -> activity.getSharedPreferences("dalneno_playback", Context.MODE_PRIVATE)
    }
}
