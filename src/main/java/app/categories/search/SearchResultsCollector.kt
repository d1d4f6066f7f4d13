/*
 * Collects each emitted list of dramas and filters it by the activity's status and format filters.
 * A typed query orders the results by search relevance; browsing orders them by the chosen sort.
 * In search mode it rebuilds the suggestion rows and the results adapter. Otherwise it fills the
 * main grid or shows an empty status. The two BooleanRef flags are shared across emissions:
 * telemetrySent limits the results event to one send, and listRendered lets later emissions skip
 * redrawing while a shown list holds focus.
 */
package app.categories.search

import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector
import tv.dalneno.R
import tv.dalneno.data.Drama
import tv.dalneno.data.SearchRelevance
import tv.dalneno.data.Telemetry
import tv.dalneno.ui.CategoriesActivity

class SearchResultsCollector(
    private val activity: CategoriesActivity,
    private val query: String,
    private val telemetrySent: Ref.BooleanRef,
    private val listRendered: Ref.BooleanRef,
) : FlowCollector<List<Drama>> {

    private fun filterByStatus(drama: Drama): Boolean {
        return when (activity.statusFilter) {
            // Filter 1 keeps dramas that have every episode available, such as 10 of 10. Filter 2
            // keeps the rest, including any drama with totalEpisodes 0. Any other value keeps all
            // dramas.
            1 -> drama.totalEpisodes > 0 && drama.availableEpisodes >= drama.totalEpisodes
            2 -> drama.totalEpisodes == 0 || drama.availableEpisodes < drama.totalEpisodes
            else -> true
        }
    }

    private fun filterByOrientation(drama: Drama): Boolean {
        return when (activity.formatFilter) {
            1 -> "landscape".equals(drama.orientation, ignoreCase = true)
            // A null orientation passes only when no format filter is set, because filter 1 needs
            // "landscape" and filter 2 needs a non-null orientation.
            2 -> drama.orientation != null && !"landscape".equals(drama.orientation, ignoreCase = true)
            else -> true
        }
    }

    private fun sortedForBrowse(dramas: List<Drama>): List<Drama> =
        dramas.sortedWith(if (activity.sortOrder == 1) DramaOrder(4) else DramaOrder(5))

    override suspend fun emit(value: List<Drama>) {
        // Stops before any view is touched if the collecting coroutine has been cancelled.
        currentCoroutineContext().ensureActive()
        val binding = activity.binding
        binding.loading.visibility = View.GONE

        val filtered = value
            .filter(::filterByStatus)
            .filter(::filterByOrientation)

        // This check uses isNotEmpty, so a query of only spaces is ranked by relevance, yet the
        // isBlank checks below treat it as blank.
        val results = if (query.isNotEmpty()) {
            SearchRelevance.rank(filtered, query)
        } else {
            sortedForBrowse(filtered)
        }

        // The event is sent at most once per collector, even if the flow emits again.
        if (query.isNotEmpty() && !telemetrySent.element) {
            telemetrySent.element = true
            // result_count is measured after filtering and raw_result_count before. zero_results
            // is always false while fallback data is in use.
            Telemetry.emit(
                "search_results",
                mapOf(
                    "search_id" to activity.searchId,
                    "status" to if (activity.usingFallback) "error_fallback" else "success",
                    "result_count" to results.size,
                    "raw_result_count" to value.size,
                    "zero_results" to (!activity.usingFallback && results.isEmpty()),
                    "fallback" to activity.usingFallback,
                    "page" to 1,
                    "elapsed_ms" to SystemClock.elapsedRealtime() - activity.searchStartedAt,
                ),
            )
        }

        // Leave an already rendered list alone while the user is navigating it
        val hasFocus = binding.searchRecommended.hasFocus() || binding.searchHotList.hasFocus() || binding.dramas.hasFocus()
        if (listRendered.element && hasFocus) return
        // The flag is set before the views are built, so the first emission always renders and
        // later ones redraw only while none of the three lists has focus.
        listRendered.element = true

        if (activity.isSearchMode()) {
            // A blank query shows the results themselves. Otherwise suggestions are drawn from
            // allDramas plus the results.
            val suggestions = if (query.isBlank()) results else {
                SearchRelevance.suggestions(activity.allDramas + results, query)
            }

            binding.searchSubtitle.setText(if (query.isBlank()) R.string.search_popular_rankings else R.string.search_related_rankings)
            binding.searchHint.setText(if (query.isBlank()) R.string.search_popular_hint else R.string.search_related_hint)
            // Old suggestion rows are removed first, so rows never pile up across emissions.
            binding.searchHotList.removeAllViews()
            binding.searchRecommendedPlaceholder.visibility = View.GONE

            // This replaces the hint set just above.
            if (query.isNotEmpty() && suggestions.isEmpty()) {
                binding.searchHint.setText(R.string.search_no_local_results)
            }

            // At most 8 suggestion rows are added, each bound to its own drama for the focus and
            // click listeners.
            suggestions.take(8).forEach { drama ->
                val view = TextView(activity).apply {
                    text = drama.title
                    setTextAppearance(R.style.TextAppearance_Halo_SearchMeta)
                    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                    layoutParams = LinearLayout.LayoutParams(
                        -1, -2,
                    )
                    setPadding(8, 14, 8, 14)
                    setBackgroundResource(R.drawable.bg_quiet_pill)
                    // A pivotX of 0 anchors any scaling at the row's left edge.
                    pivotX = 0f
                    isSingleLine = true
                    ellipsize = TextUtils.TruncateAt.MARQUEE
                    // A limit of -1 makes the marquee repeat indefinitely.
                    marqueeRepeatLimit = -1
                    setHorizontallyScrolling(true)
                    isFocusable = true
                    isClickable = true
                    setTextColor(activity.getColor(R.color.halo_text_secondary))
                }
                val focusCallback = CallbackLambda(view, 2, activity)
                view.setOnFocusChangeListener(FocusScaleListener(1.1f, focusCallback))
                view.setOnClickListener(ClickListener(activity, 0, drama))
                binding.searchHotList.addView(view)
            }

            binding.searchTitle.setText(if (query.isBlank()) R.string.search_recommendations else R.string.search_results)
            val resultItems = when {
                // A blank query falls back to allDramas when there are no results, capped at
                // 12. A typed query shows every result.
                query.isBlank() -> results.ifEmpty { activity.allDramas }.take(12)
                else -> results
            }

            val source = mapOf(
                "search_id" to activity.searchId,
                "fallback" to activity.usingFallback,
                "placement" to if (query.isBlank()) "search_recommendations" else "search_results",
            )
            val resultAdapter = DramaAdapter(
                resultItems,
                RowStyle.SEARCH,
                source,
                onDramaClick = CategoryListener(activity, 5),
            )
            binding.searchRecommended.adapter = resultAdapter

            // An empty result for a typed query replaces the title: the locked-content title under
            // fallback, otherwise a no-results message that includes the query.
            if (query.isNotEmpty() && resultItems.isEmpty()) {
                val prompt = if (activity.usingFallback) {
                    activity.getString(R.string.locked_content_title)
                } else {
                    activity.getString(R.string.search_no_local_results_hint, query)
                }
                binding.searchTitle.setText(prompt)
            }

            binding.statusPanel.visibility = View.GONE
        } else {
            // In browse mode, an empty result shows the empty status and leaves the existing grid
            // adapter in place.
            if (results.isEmpty()) {
                CategoriesActivity.showStatus(activity, R.string.categories_empty_title)
            } else {
                binding.statusPanel.visibility = View.GONE
                val source = mapOf(
                    "search_id" to activity.searchId,
                    "fallback" to activity.usingFallback,
                )
                // No row style is passed here, unlike the SEARCH style used in search mode.
                binding.dramas.adapter = DramaAdapter(
                    results,
                    attribution = source,
                    onDramaClick = CategoryListener(activity, 6),
                )
            }
        }
    }
}
