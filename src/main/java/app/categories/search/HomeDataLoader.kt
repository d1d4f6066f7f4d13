package app.categories.search

import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import tv.dalneno.R
import tv.dalneno.data.Drama
import tv.dalneno.ui.HomeActivity

/**
 * Loads the home data. Runs [collectHomeFlow] and [DramaListLoader] as two concurrent jobs and
 * waits for both. The results land in [dramasHolder] (first row), [shelvesHolder] (second row)
 * and [contentApplied] (content applied). If no content arrived and the load is still current, the
 * loading view is hidden, the error text and retry button are shown, and a [HomeRunnable] is
 * posted on the rail root unless the rail holds or awaits focus.
 *
 * params:
 *   - `activity` – the home screen.
 *   - `generation` – load generation, compared against activity.loadGeneration.
 */
internal suspend fun loadHomeData(activity: HomeActivity, generation: Int) {
    // Both rows start empty, so applyResults ignores calls until at least one source has delivered
    // items.
    val dramasHolder = Ref.ObjectRef<List<Drama>>()
    dramasHolder.element = emptyList()
    val shelvesHolder = Ref.ObjectRef<List<Drama>>()
    shelvesHolder.element = emptyList()
    val contentApplied = Ref.BooleanRef()
    // Seeding the flag from the hero list means a reload over content already shown never shows
    // the error state, and applyResults treats its next arrival as a later update.
    contentApplied.element = activity.heroDramas.isNotEmpty()
    // coroutineScope returns only after both children finish, so the check below sees the final
    // state of the shared holders.
    coroutineScope {
        val streamJob = launch {
            collectHomeFlow(
                generation,
                contentApplied,
                dramasHolder,
                shelvesHolder,
                activity
            )
        }
        val loaderJob = launch {
            DramaListLoader(
                generation,
                shelvesHolder,
                activity,
                dramasHolder,
                contentApplied
            ).run()
        }
        streamJob.join()
        loaderJob.join()
    }
    // The error state is skipped once content was applied, or when a newer load has changed
    // loadGeneration since this one started.
    if (contentApplied.element || generation != activity.loadGeneration) return
    activity.binding.run {
        loadingView.visibility = View.GONE
        errorText.setText(R.string.error_loading)
        retryButton.visibility = View.VISIBLE
        if (!activity.rail.hasFocusOrPending()) {
            railRoot.post(HomeRunnable(activity, 2))
        }
    }
}

/**
 * Applies fetched data to the activity. Does nothing for a stale load (generation mismatch) or
 * when both rows are empty. Marks content as received, builds the trending ranks from the
 * "trending" board and the new-release ids from the first row, rebuilds heroDramas (at most 5,
 * unique by id) from the second row, the first row and the latest continue-watching entry, and
 * keeps the previously shown hero if it is still present. Binds the shelves unless a shelf row
 * has focus on a later update, in which case the lists are kept for later. Hides the loading and
 * error views, shows the content and activates the hero preview. On the first content, focus
 * moves to the rail unless something other than the error layout or the root has focus.
 *
 * params:
 *   - `dramasHolder` – first-row content.
 *   - `generation` – load generation; must equal activity.loadGeneration.
 *   - `activity` – the home screen.
 *   - `shelvesHolder` – second-row content.
 *   - `contentApplied` – set true when content is applied.
 */
internal fun applyResults(
    dramasHolder: Ref.ObjectRef<List<Drama>>,
    generation: Int,
    activity: HomeActivity,
    shelvesHolder: Ref.ObjectRef<List<Drama>>,
    contentApplied: Ref.BooleanRef
) {
    if (generation != activity.loadGeneration) return
    if (dramasHolder.element.isEmpty() && shelvesHolder.element.isEmpty()) return
    // Read before the flag is set. It is true only for the first content applied while the flag
    // was still false.
    val isFirstContent = !contentApplied.element
    contentApplied.element = true
    // The shown hero is remembered by id because heroIndex is meaningless once the list is
    // rebuilt.
    val previousHeroId = activity.heroDramas.getOrNull(activity.heroIndex)?.id
    activity.trendingRanks = activity.rankings?.boards
        ?.get("trending")
        ?.items
        ?.mapNotNull { entry ->
            entry.rank?.let {
                entry.drama.id to it
            }
        }
        ?.toMap()
        .orEmpty()
    activity.newReleaseIds = dramasHolder.element.map {
        it.id
    }.toSet()
    val continueWatchingDramaList: List<Drama> = WatchProgressStore.loadContinueWatching(activity)
        .firstOrNull()?.toDrama()?.let { listOf(it) } ?: emptyList()
    // Order sets priority and distinctBy keeps the first occurrence. For example, second row
    // [A,B], first row [B,C,D] and continue-watching [E] give [A,B,C,D,E]. A sixth entry would be
    // cut by take(5).
    val deduplicatedList = (shelvesHolder.element + (dramasHolder.element + continueWatchingDramaList)).distinctBy {
        it.id
    }
    activity.heroDramas = deduplicatedList.take(5)
    activity.heroIndex = activity.heroDramas.indexOfFirst {
        it.id == previousHeroId
    }.takeIf { it >= 0 } ?: 0
    activity.changeHero(resetZoom = false)
    activity.scheduleAutoAdvance()
    var handled = false
    // On later updates, rebinding is skipped while a shelf row holds focus, so that row is not
    // rebuilt under the user. The lists are stored instead.
    if (!isFirstContent) {
        val shelfRows = activity.collectShelfRows()
        if (shelfRows.isNotEmpty() && shelfRows.any {
                it.hasFocus()
            }) {
            activity.pendingFeaturedRow = dramasHolder.element
            activity.pendingAllDramasRow = shelvesHolder.element
            handled = true
        }
    }
    if (!handled) activity.bindShelves(dramasHolder.element, shelvesHolder.element)
    // Read before the status area is hidden: hiding it moves its focus on.
    val focused = activity.currentFocus
    activity.binding.run {
        loadingView.visibility = View.GONE
        contentView.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE
    }
    activity.heroPreview?.setActive(true)
    // Focus is taken only on first content, and only from nowhere, the error layout or the root.
    // Focus the user already placed elsewhere is kept.
    if (isFirstContent) {
        if (focused == null || focused === activity.binding.errorLayout || focused === activity.binding.root) {
            activity.focusRail(false)
        }
    }
}
