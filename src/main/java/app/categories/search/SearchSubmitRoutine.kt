/*
 * Runs one search submit for a CategoriesActivity. It waits briefly on a non-empty query, then
 * stores a new telemetry search id, start time and a cleared fallback flag on the activity. It
 * then picks a results flow (remote search, genre catalogue or all local dramas) and collects it
 * into SearchResultsCollector. Two shared boolean refs go to that collector, and the finally block
 * reads the first.
 */
package app.categories.search

import android.os.SystemClock
import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import tv.dalneno.data.DramaRepository
import tv.dalneno.data.DalneNoApi
import tv.dalneno.data.Telemetry
import tv.dalneno.ui.CategoriesActivity

/**
 * Runs one search for [query]: waits for the input to settle, reports the submit,
 * collects the matching results and reports a cancelled search if no result arrived.
 */
class SearchSubmitRoutine(
    private val query: String,
    private val activity: CategoriesActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = submit()

    suspend fun submit() {
        // If the coroutine is cancelled during this delay, it throws before the try, so no
        // cancelled event is sent.
        if (query.isNotEmpty()) delay(280)
        activity.searchId = if (query.isNotEmpty()) Telemetry.id() else null
        activity.usingFallback = false
        activity.searchStartedAt = SystemClock.elapsedRealtime()
        val searchId = activity.searchId
        val resultsReported = Ref.BooleanRef()
        // An empty query starts as already reported, so browsing without a query never sends a
        // cancelled event.
        resultsReported.element = query.isEmpty()
        val listRendered = Ref.BooleanRef()
        try {
            if (query.isNotEmpty()) Telemetry.emit("search_submit", mapOf(
                "search_id" to searchId,
                "query" to query.take(100),
                "query_length" to query.length,
                "filters" to mapOf("genre_index" to activity.selectedCategory, "status_index" to activity.statusFilter, "format_index" to activity.formatFilter, "sort_index" to activity.sortOrder),
                "submit_source" to "settled_input"
            ))
            // selectedCategory is one-based: 0 or out of range yields no genre, e.g. 3 selects
            // categories[2].
            val genre = activity.categories.getOrNull(activity.selectedCategory - 1)
            activity.binding.loading.visibility = View.VISIBLE
            val flow = when {
                // A null response gives lastPage 1 and an empty list. Any upstream error goes to
                // the local title filter, which rethrows cancellation.
                query.isNotEmpty() -> DalneNoApi.searchFlow(query).map { activity.lastSearchPage = it?.meta?.lastPage ?: 1; it?.data.orEmpty() }.catch { DramaFilterRoutine(activity, query, 0).emitFallback(this, it) }
                genre != null -> DramaRepository.catalogueFlow(genre.id).catch { DramaFilterRoutine(activity, genre, 1).emitFallback(this, it) }
                else -> flowOf(activity.allDramas)
            }
            flow.collect(SearchResultsCollector(activity, query, resultsReported, listRendered))
        } finally {
            // Runs whether collection ends normally, fails or is cancelled.
            if (!resultsReported.element) Telemetry.emit(
                "search_results",
                mapOf(
                    "search_id" to searchId,
                    "status" to "cancelled",
                    "page" to 1
                )
            )
        }
    }
}
