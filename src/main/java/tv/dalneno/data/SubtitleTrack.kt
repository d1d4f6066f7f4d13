/*
 * Subtitle track data; Gson maps JSON language_code to languageCode.
 */
package tv.dalneno.data

import com.google.gson.annotations.SerializedName

data class SubtitleTrack(
    @SerializedName("language_code") val languageCode: String = "",
    val format: String = "",
    val url: String = ""
)
