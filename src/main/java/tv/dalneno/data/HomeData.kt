/*
 * Groups the home screen payload into Drama and HotCategory lists, optional rankings and HomeShelf
 * lists, each defaulting when absent.
 */
package tv.dalneno.data

import com.google.gson.annotations.SerializedName

data class HomeData(
    @SerializedName("featured_dramas") val featuredDramas: List<Drama> = emptyList(),
    @SerializedName("hot_categories") val hotCategories: List<HotCategory> = emptyList(),
    val rankings: RankingsData? = null,
    @SerializedName("recommendation_shelves") val recommendationShelves: List<HomeShelf> = emptyList(),
)
