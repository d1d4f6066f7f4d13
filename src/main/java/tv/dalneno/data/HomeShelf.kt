package tv.dalneno.data

import H1.b_2

data class HomeShelf(
    val id: String = "",
    val title: String = "",
    @field:b_2("title_zh") val titleZh: String = "",
    val subtitle: String = "",
    @field:b_2("subtitle_zh") val subtitleZh: String = "",
    @field:b_2("snapshot_id") val snapshotId: String = "",
    val items: List<Drama> = emptyList()
) {
    /**
     * The zh text is used only for the exact code "zh" and when not blank; otherwise the default
     * title or subtitle is shown.
     */
    fun displayTitle(language: String): String = if (language == "zh" && !titleZh.isBlank()) titleZh else title
    fun displaySubtitle(language: String): String = if (language == "zh" && !subtitleZh.isBlank()) subtitleZh else subtitle
}
