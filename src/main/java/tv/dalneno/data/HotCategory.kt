/*
 * Category id and name plus drama count, read from JSON key available_drama_count.
 */
package tv.dalneno.data

import com.google.gson.annotations.SerializedName

data class HotCategory(
    val id: Int = 0,
    val name: String = "",
    @SerializedName("available_drama_count") val availableDramaCount: Int = 0
)
