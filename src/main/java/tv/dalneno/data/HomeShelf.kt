/*
 * Drama shelf holding title and subtitle in two languages; @SerializedName maps snake_case JSON
 * keys.
 */
package tv.dalneno.data

import com.google.gson.annotations.SerializedName

data class HomeShelf(
    val id: String = "",
    val title: String = "",
    @SerializedName("title_zh") val titleZh: String = "",
    val subtitle: String = "",
    @SerializedName("subtitle_zh") val subtitleZh: String = "",
    @SerializedName("snapshot_id") val snapshotId: String = "",
    val items: List<Drama> = emptyList()
) {
    /**
     * Chinese text wins only for language "zh" when non-blank; whitespace-only titleZh falls back
     * to title.
     */
    fun displayTitle(language: String): String = if (language == "zh" && !titleZh.isBlank()) titleZh else title
    fun displaySubtitle(language: String): String = if (language == "zh" && !subtitleZh.isBlank()) subtitleZh else subtitle
}
