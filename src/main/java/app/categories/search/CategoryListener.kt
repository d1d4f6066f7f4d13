package app.categories.search

import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import tv.dalneno.data.Drama
import tv.dalneno.ui.CategoriesActivity

/** Handles selections on the categories screen.
 *
 * `kind` selects the action:
 * - 0, 1 = category position → selectedCategory
 * - 2 = position → statusFilter
 * - 3 = position → formatFilter
 * - 4 = position → sortOrder
 * - anything else = a [Drama] was picked; it is opened in the activity's lifecycle scope
 *
 * @param activity the categories screen.
 * @param kind action selector.
 */
internal class CategoryListener(
    private val activity: CategoriesActivity,
    private val kind: Int
) : Function1<Any?, Unit> {

    override fun invoke(value: Any?) {
        when (kind) {
            // Kinds 0–4 expect a Number position. Any other kind expects a Drama. A mismatched
            // argument throws ClassCastException.
            0, 1, 2, 3, 4 -> applySelection((value as Number).toInt())
            else -> {
                val drama = value as Drama
                // openDrama suspends. lifecycleScope cancels it if the activity is destroyed
                // first.
                activity.lifecycleScope.launch {
                    openDrama(activity, drama)
                }
            }
        }
    }

    /** Applies the selected position [position] to the field and adapter chosen by [kind],
     * then refreshes the filter summary and the search. */
    private fun applySelection(position: Int) {
        when (kind) {
            0, 1 ->
                if (activity.selectedCategory != position) {
                    activity.selectedCategory = position
                    activity.categoryListAdapter?.setSelectedPosition(position)
                    val subAdapter = activity.filterGridAdapter
                    if (subAdapter != null) subAdapter.setSelectedPosition(position)
                    activity.updateFilterSummary()
                    activity.runSearch()
                }
            2 -> {
                activity.statusFilter = position
                activity.statusAdapter?.let { adapter ->
                    val previous = adapter.selected
                    adapter.selected = position
                    adapter.notifyItemChanged(previous)
                    adapter.notifyItemChanged(position)
                }
                activity.updateFilterSummary()
                activity.runSearch()
            }
            3 -> {
                activity.formatFilter = position
                activity.formatAdapter?.let { adapter ->
                    val previous = adapter.selected
                    adapter.selected = position
                    adapter.notifyItemChanged(previous)
                    adapter.notifyItemChanged(position)
                }
                activity.updateFilterSummary()
                activity.runSearch()
            }
            else -> {
                activity.sortOrder = position
                activity.sortAdapter?.let { adapter ->
                    val previous = adapter.selected
                    adapter.selected = position
                    adapter.notifyItemChanged(previous)
                    adapter.notifyItemChanged(position)
                }
                activity.updateFilterSummary()
                activity.runSearch()
            }
        }
    }
}
