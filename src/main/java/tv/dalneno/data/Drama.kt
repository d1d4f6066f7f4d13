/*
 * Describes one drama as Gson reads it from JSON, mapping snake_case keys to Kotlin names and
 * nesting Episode values both as firstEpisode and as the episodes list.
 */
package tv.dalneno.data

import com.google.gson.annotations.SerializedName

/**
 * Since every parameter has a default, Kotlin generates a no-argument constructor, so keys missing
 * from the JSON keep these defaults, such as zero counts or empty lists.
 */
data class Drama(
    val id: Int = 0,
    val title: String = "",
    val slug: String = "",
    @SerializedName("cover_url") val coverUrl: String? = null,
    val description: String? = null,
    val tags: List<String> = emptyList(),
    @SerializedName("like_count") val likeCount: Long = 0L,
    @SerializedName("favorite_count") val favoriteCount: Long = 0L,
    @SerializedName("view_count") val viewCount: Long = 0L,
    @SerializedName("is_recommended") val recommended: Boolean = false,
    @SerializedName("total_episodes") val totalEpisodes: Int = 0,
    @SerializedName("available_episode_count") val availableEpisodes: Int = 0,
    val platform: LabelRef? = null,
    val type: LabelRef? = null,
    val orientation: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("first_episode") val firstEpisode: Episode? = null,
    val episodes: List<Episode> = emptyList(),
)
