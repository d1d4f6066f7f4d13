/*
 * Loads one page of search results for a query. If the activity's trimmed query still matches, it
 * pushes the dramas into the results adapter and records the current and last page on the
 * activity. Success, cancellation and other failures each emit a search_results telemetry event
 * tagged with the search id and page.
 */
package app.categories.search

import android.widget.Toast
import java.util.concurrent.CancellationException
import tv.dalneno.R
import tv.dalneno.data.DalneNoApi
import tv.dalneno.data.Telemetry
import tv.dalneno.ui.CategoriesActivity

class SearchPageFetcher(
    private val query: String,
    private val page: Int,
    private val activity: CategoriesActivity,
    private val searchId: String,
) {
    suspend fun fetch() {
        try {
            val response = DalneNoApi.searchPage(query, page)
            // Drop the page if the query changed while it was loading
            if (activity.queryBuilder.toString().trim() != query) return
            val dramas = response.data.orEmpty()
            // If the list's adapter is not a DramaAdapter, nothing is displayed, but the telemetry
            // and page fields below still update.
            val adapter = activity.binding.searchRecommended.adapter as? DramaAdapter
            adapter?.updateDramas(dramas)
            Telemetry.emit("search_results", mapOf("search_id" to searchId, "page" to page, "status" to "success", "result_count" to dramas.size, "fallback" to false))
            activity.currentPage = page
            // Without paging meta, the fetched page is treated as the last one.
            activity.lastSearchPage = response.meta?.lastPage ?: page
        } catch (error: CancellationException) {
            Telemetry.emit("search_results", mapOf("search_id" to searchId, "page" to page, "status" to "cancelled"))
            // The exception is rethrown so the coroutine still cancels, because the generic catch
            // below would otherwise absorb it.
            throw error
        } catch (_: Exception) {
            Telemetry.emit("search_results", mapOf("search_id" to searchId, "page" to page, "status" to "error"))
            // A failed page leaves currentPage and lastSearchPage unchanged.
            Toast.makeText(activity, R.string.error_loading, Toast.LENGTH_SHORT).show()
        }
    }
}
