/*
 * Fetches the current drama's description and shows it on the player screen when there is text.
 */
package app.categories.search

import android.view.View
import tv.dalneno.data.DalneNoApi
import tv.dalneno.ui.PlayerActivity

internal class DramaDescriptionLoader(private val activity: PlayerActivity) {
    suspend fun load() {
        // Any thrown error, a missing drama or blank text returns early and leaves the view
        // untouched.
        val description = try { DalneNoApi.drama(activity.dramaId)?.description } catch (e: Throwable) { null }?.takeIf { it.isNotBlank() } ?: return
        activity.description = description
        activity.binding.dramaDesc.text = description
        activity.binding.dramaDesc.visibility = View.VISIBLE
    }
}
