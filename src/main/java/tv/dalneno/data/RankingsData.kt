package tv.dalneno.data

import com.google.gson.annotations.SerializedName

/**
 * The ranking boards by type ("trending", "rising", "completed") and the snapshot they come from.
 */
data class RankingsData(
    val boards: Map<String, RankingBoard> = emptyMap(),
    @SerializedName("generated_at") val generatedAt: String = "",
    val stale: Boolean = false,
    @SerializedName("snapshot_id") val snapshotId: String = "",
    @SerializedName("strategy_version") val strategyVersion: String = "",
)
