package app.categories.search

import tv.dalneno.data.Drama
import tv.dalneno.data.Episode

/** A drama with its playable episodes (sorted by number) and the index to start from. */
data class PlayTarget(
    val drama: Drama,
    val episodes: List<Episode>,
    val index: Int,
)
