package tv.dalneno.data

import H1.b_2

/**
 * Defaults give an empty board: mode "supplemental", ranked count 0, no items.
 */
data class RankingBoard(
    val type: String = "",
    val mode: String = "supplemental",
    @field:b_2("ranked_count") val rankedCount: Int = 0,
    val items: List<RankingItem> = emptyList()
)
