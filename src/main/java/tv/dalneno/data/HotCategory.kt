package tv.dalneno.data

import H1.b_2

/**
 * Every field has a default, so an absent value yields 0 or an empty name.
 */
data class HotCategory(
    val id: Int = 0,
    val name: String = "",
    @field:b_2("available_drama_count") val availableDramaCount: Int = 0
)
