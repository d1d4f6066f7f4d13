package listeners

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.categories.search.SearchPageFetcher
import kotlinx.coroutines.launch
import tv.dalneno.ui.CategoriesActivity

/**
 * Scroll listener of the search results; kind 1 (the one the app uses) loads the next result
 * page with [SearchPageFetcher] once the last row is in view and more pages remain. The page job
 * is the activity's nextPageJob, which runSearch cancels.
 */
class SearchListListener(private val kind: Int, private val activity: CategoriesActivity) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as? GridLayoutManager ?: return
        val adapter = recyclerView.adapter ?: return
        val query = activity.queryBuilder.toString().trim()
        val searchId = activity.searchId
        if (query.isEmpty() || searchId == null || activity.currentPage >= activity.lastSearchPage) return
        if (activity.nextPageJob?.isActive == true) return
        // Within the last row of three columns.
        if (layoutManager.findLastVisibleItemPosition() < adapter.itemCount - layoutManager.spanCount) return
        activity.nextPageJob = activity.lifecycleScope.launch {
            SearchPageFetcher(query, activity.currentPage + 1, activity, searchId).fetch()
        }
    }
}
