package app.categories.search

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import tv.dalneno.data.Drama
import tv.dalneno.data.HotCategory
import tv.dalneno.data.SearchRelevance
import tv.dalneno.ui.CategoriesActivity

/**
 * Fallback for a failed search or catalogue flow: rethrows cancellation, otherwise
 * emits the locally loaded dramas that match the query (mode 0) or the category (mode 1).
 */
class DramaFilterRoutine(
    private val activity: CategoriesActivity,
    private val input: Any,
    private val mode: Int
) {

    suspend fun emitFallback(collector: FlowCollector<List<Drama>>, cause: Throwable) {
        // Cancellation must propagate; otherwise a cancelled search would still emit fallback
        // results.
        if (cause is CancellationException) throw cause
        when (mode) {
            0 -> run {
                // Mode 0 requires a String input; a mismatched input throws ClassCastException.
                val query = input as String
                activity.usingFallback = true
                activity.allDramas
                    .filter { SearchRelevance.titleMatches(it.title, query) }
                    .also { collector.emit(it) }
            }
            else -> run {
                val category = input as HotCategory
                // Dramas whose type is null never match a category.
                activity.allDramas
                    .filter { it.type?.id == category.id }
                    .also { collector.emit(it) }
            }
        }
    }
}
