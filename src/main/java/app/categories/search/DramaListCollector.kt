/*
 * Turns each envelope emitted by a drama flow into state shared with the home screen, then hands
 * that state to applyResults with the holders, generation and applied flag. Kind 0 reads the
 * payload as a plain drama list. Any other kind reads a home payload and fills the activity's
 * shelves, rankings and last-active time before applying.
 */
package app.categories.search

import android.os.SystemClock
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import tv.dalneno.data.ApiEnvelope
import tv.dalneno.data.Drama
import tv.dalneno.data.HomeData
import tv.dalneno.data.RankingsRepository
import tv.dalneno.ui.HomeActivity

class DramaListCollector(private val kind: Int,
    private val dramasHolder: Ref.ObjectRef<List<Drama>>,
    private val generation: Int,
    private val activity: HomeActivity,
    private val shelvesHolder: Ref.ObjectRef<List<Drama>>,
    private val contentApplied: Ref.BooleanRef) : FlowCollector<ApiEnvelope<*>?> {
    override suspend fun emit(value: ApiEnvelope<*>?) {
        when (kind) {
            0 -> {
                // A null envelope or null data becomes an empty list, so applyResults still runs.
                dramasHolder.element = (value?.data as List<Drama>?).orEmpty()
                applyResults(shelvesHolder, generation, activity, dramasHolder, contentApplied)
            }
            else -> {
                // A missing home payload ends emit at once, with no shared state changed and no
                // call to applyResults.
                val data = value?.data as HomeData? ?: return
                dramasHolder.element = data.featuredDramas
                activity.shelves = data.recommendationShelves.orEmpty()
                activity.rankings = data.rankings
                data.rankings?.let(RankingsRepository::accept)
                activity.lastActiveTimeMs = SystemClock.elapsedRealtime()
                // The two holders go to applyResults in the opposite order from the kind 0 branch.
                applyResults(dramasHolder, generation, activity, shelvesHolder, contentApplied)
            }
        }
    }
}
