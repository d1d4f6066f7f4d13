package tv.dalneno.data

/**
 * One board entry; rank is null for the supplemental entries that follow the ranked ones.
 */
data class RankingItem(
    val rank: Int? = null,
    val drama: Drama = Drama(),
)
