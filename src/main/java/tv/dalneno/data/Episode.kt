/*
 * Describes one episode as Gson reads it from JSON, with its number, duration, free flag, playback
 * addresses and subtitle tracks.
 */
package tv.dalneno.data

import com.google.gson.annotations.SerializedName

data class Episode(
    val id: Int = 0,
    @SerializedName("episode_number") val number: Int = 0,
    val title: String = "",
    @SerializedName("duration_seconds") val durationSeconds: Int = 0,
    @SerializedName("is_free") val isFree: Boolean = false,
    @SerializedName("video_url") val videoUrl: String = "",
    val orientation: String? = null,
    @SerializedName("video_urls") val videoUrls: Map<String, String> = emptyMap(),
    val subtitles: List<SubtitleTrack> = emptyList(),
    @SerializedName("updated_at") val updatedAt: String? = null,
)
