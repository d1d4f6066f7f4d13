package app.categories.search

import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import tv.dalneno.data.Drama
import tv.dalneno.ui.CategoriesActivity

/** Handles selections on the categories screen.
 *
 * `kind` selects the action:
 * - 0, 1 = category position → selectedCategory
 * - 2 = position → lengthFilter
 * - 3 = position → updateFilter
 * - 4 = position → completedFilter
 * - anything else = a [Drama] was picked; it is opened in the activity's lifecycle scope
 *
 * @param activity the categories screen.
 * @param kind action selector.
 */
internal class CategoryListener(
    private val activity: CategoriesActivity,
    private val kind: Int
) : Function1<Any?, Unit> {

    override fun invoke(p1: Any?) {
        when (kind) {
            // Kinds 0–4 expect a Number position. Any other kind expects a Drama. A mismatched
            // argument throws ClassCastException.
            0, 1, 2, 3, 4 -> applySelection((p1 as Number).toInt())
            else -> {
                val drama = p1 as Drama
                // openDrama suspends. lifecycleScope cancels it if the activity is destroyed
                // first.
                activity.lifecycleScope.launch {
                    openDrama(activity, drama)
                }
            }
        }
    }

    /** Applies the selected position [other] to the field and adapter chosen by [kind],
     * then refreshes the filter summary and the search. */
    private fun applySelection(other: Int) {
        when (kind) {
            0, 1 ->
                if (activity.selectedCategory != other) {
                    activity.selectedCategory = other
                    activity.categoryAdapter?.setSelectedPosition(other)
                    val subAdapter = activity.subCategoryAdapter
                    if (subAdapter != null) subAdapter.setSelectedPosition(other)
                    activity.updateFilterSummary()
                    activity.runSearch()
                }
            2 -> {
                activity.lengthFilter = other
                activity.sortAdapter?.let { adapter ->
                    val previous = adapter.selected
                    adapter.selected = other
                    adapter.notifyItemChanged(previous)
                    adapter.notifyItemChanged(other)
                }
                activity.updateFilterSummary()
                activity.runSearch()
            }
            3 -> {
                activity.updateFilter = other
                activity.typeAdapter?.let { adapter ->
                    val previous = adapter.selected
                    adapter.selected = other
                    adapter.notifyItemChanged(previous)
                    adapter.notifyItemChanged(other)
                }
                activity.updateFilterSummary()
                activity.runSearch()
            }
            else -> {
                activity.completedFilter = other
                activity.statusAdapter?.let { adapter ->
                    val previous = adapter.selected
                    adapter.selected = other
                    adapter.notifyItemChanged(previous)
                    adapter.notifyItemChanged(other)
                }
                activity.updateFilterSummary()
                activity.runSearch()
            }
        }
    }
}
