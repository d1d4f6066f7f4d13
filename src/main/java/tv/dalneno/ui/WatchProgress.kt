/*
 * Keeps per-drama watch records and turns each into a catalogue drama for display. Every entry
 * derives from its stored counters whether it can be resumed, whether it is finished and how many
 * percent are done, with records where progressVersion is 0 judged by episode counts alone.
 */
package tv.dalneno.ui

import androidx.annotation.Keep
import tv.dalneno.data.Drama
import tv.dalneno.data.LabelRef

object WatchProgress {

    /**
     * The Keep annotation holds the class and its fields through code shrinking; every field has a
     * default, so an entry can be built with no arguments.
     */
    @Keep
    data class Entry(
        val id: Int = 0,
        val title: String = "",
        val coverUrl: String? = null,
        val genre: String? = null,
        val episodeNumber: Int = 0,
        val totalEpisodes: Int = 0,
        val completedEpisode: Int = 0,
        val updatedAt: Long = 0,
        val progressVersion: Int = 0,
        val recentEpisodeId: String? = null,
        val recentEpisodeNumber: Int = 0,
        val recentPositionMs: Long = 0,
        val recentCompleted: Boolean = false,
        val activeWatchMs: Long = 0,
        val continueEligible: Boolean = false
    ) {
        /** 旧版记录（progressVersion == 0）按集数推断是否可继续看。 */
        val eligible: Boolean
            get() = continueEligible || (progressVersion == 0 && episodeNumber > 2)

        /** 已看完全部集数；新版记录还要求最近一集已播完。 */
        val finished: Boolean
            get() = totalEpisodes > 0 &&
                completedEpisode >= totalEpisodes &&
                (progressVersion == 0 || (recentCompleted && recentEpisodeNumber >= totalEpisodes))
        /**
         * Integer division rounds down, and the cap keeps the value at 100 when completedEpisode
         * exceeds the total: 3 of 8 gives 300 / 8 = 37, while 10 of 8 gives 125, capped to 100.
         */
        val percent: Int
            get() = if (totalEpisodes > 0) (completedEpisode * 100 / totalEpisodes).coerceAtMost(100) else 0

        /**
         * Catalogue fields carry over, and the episode reached becomes the available episodes that
         * the progress bar reads. The genre becomes the type label with only its name set.
         */
        fun toDrama(): Drama = Drama(
            id = id,
            title = title,
            coverUrl = coverUrl,
            totalEpisodes = totalEpisodes,
            availableEpisodes = episodeNumber,
            type = genre?.let { LabelRef(name = it) }
        )
    }
}
