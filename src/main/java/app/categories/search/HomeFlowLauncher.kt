package app.categories.search

import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import tv.dalneno.data.Drama
import tv.dalneno.data.DalneNoApi
import tv.dalneno.ui.HomeActivity

/**
 * Collects [DalneNoApi.homeFlow] into a [DramaListCollector]. A [CancellationException] is
 * rethrown; any other failure ends the collection silently.
 *
 * params:
 *   - `generation` – the load generation this collection belongs to.
 *   - `contentApplied` – set once content has been applied.
 *   - `firstRow` – first-row content filled by the collector.
 *   - `secondRow` – second-row content filled by the collector.
 *   - `activity` – the home screen receiving the content.
 */
internal suspend fun collectHomeFlow(
    generation: Int,
    contentApplied: Ref.BooleanRef,
    firstRow: Ref.ObjectRef<List<Drama>>,
    secondRow: Ref.ObjectRef<List<Drama>>,
    activity: HomeActivity,
) {
    try {
        DalneNoApi.homeFlow().collect(
            DramaListCollector(
                1,
                firstRow,
                generation,
                activity,
                secondRow,
                contentApplied
            )
        )
    } catch (e: CancellationException) {
        // Rethrowing keeps coroutine cancellation propagating. Without it the catch-all below
        // would swallow it and the caller would continue as if the collection had finished
        // normally.
        throw e
    } catch (_: Exception) {
        // Other failures are ignored.
    }
}
