/*
 * Ranking board of RankingItem entries; mode defaults to "supplemental" and ranked_count maps to
 * rankedCount.
 */
package tv.dalneno.data

import com.google.gson.annotations.SerializedName

data class RankingBoard(
    val type: String = "",
    val mode: String = "supplemental",
    @SerializedName("ranked_count") val rankedCount: Int = 0,
    val items: List<RankingItem> = emptyList()
)
