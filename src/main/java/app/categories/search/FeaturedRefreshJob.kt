/*
 * Launches two loaders in the given scope that share one Ref.BooleanRef flag, waits for both, then
 * hides the progress bar and shows the empty error view if the flag is still false. applyDramas is
 * the merge step keyed on such a flag: the first non-empty list replaces the activity's dramas,
 * rebuilds badges and binds the first drama, while later lists refresh known entries by id and put
 * unseen ones in front.
 */
package app.categories.search

import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tv.dalneno.R
import tv.dalneno.data.Drama
import tv.dalneno.ui.FeaturedActivity

/** Runs [HomeFlowLoader] and [DramasFlowLoader] side by side and shows the empty state when neither delivered dramas. */
class FeaturedRefreshJob(private val activity: FeaturedActivity) {

    suspend fun run(scope: CoroutineScope) {
        val hasFresh = Ref.BooleanRef()
        val home = scope.launch { HomeFlowLoader(hasFresh, activity).load() }
        val dramas = scope.launch { DramasFlowLoader(hasFresh, activity).load() }
        // Both joins must finish before the flag is read, or the empty state could appear while
        // one loader is still running.
        home.join()
        dramas.join()
        val vb = activity.binding
        vb.progressBar.visibility = View.GONE
        if (!hasFresh.element) {
            vb.message.setText(R.string.empty)
            vb.errorView.visibility = View.VISIBLE
            if (!activity.rail.hasFocusOrPending()) vb.retryButton.requestFocus()
        }
    }

    companion object {
        fun applyDramas(hasFresh: Ref.BooleanRef, activity: FeaturedActivity, list: List<Drama>) {
            if (list.isEmpty()) return
            if (!hasFresh.element) {
                hasFresh.element = true
                activity.dramas = list.distinctBy { it.id }
                // Badges use the raw list, so with duplicate ids toMap keeps the last position:
                // ids [5, 7, 5] give 5 to 3 and 7 to 2.
                activity.badges = list.mapIndexed { index, drama -> drama.id to (index + 1) }.toMap()
                activity.selectedIndex = 0
                activity.binding.progressBar.visibility = View.GONE
                activity.bindDrama(0)
                activity.requestStageFocus(force = false)
                if (activity.player != null) activity.startPreview(forceIfPlaying = true)
            } else {
                val current = activity.dramas
                val currentIds = current.map { it.id }.toSet()
                val latestById = HashMap<Int, Drama>(maxOf(list.size, 16)).apply { list.forEach { put(it.id, it) } }
                val refreshed = current.map { latestById[it.id] ?: it }
                val newEntries = list.distinctBy { it.id }.filter { it.id !in currentIds }
                // New ids go first and known ones keep their order: current [A, B] merged with [C,
                // B'] becomes [C, A, B'].
                activity.dramas = newEntries + refreshed
                activity.bindDrama(0)
            }
        }
    }
}
