/*
 * Collects the drama list flow with a kind 0 collector, so each emitted list is stored in the
 * shared holder and passed to applyResults.
 */
package app.categories.search

import kotlin.jvm.internal.Ref
import tv.dalneno.data.DalneNoApi
import tv.dalneno.data.Drama
import tv.dalneno.ui.HomeActivity
import java.util.concurrent.CancellationException

class DramaListLoader(
    private val generation: Int,
    private val dramasHolder: Ref.ObjectRef<List<Drama>>,
    private val activity: HomeActivity,
    private val shelvesHolder: Ref.ObjectRef<List<Drama>>,
    private val contentApplied: Ref.BooleanRef
) {
    suspend fun run() {
        try {
            DalneNoApi.dramasFlow().collect(
                DramaListCollector(0, dramasHolder, generation, activity, shelvesHolder, contentApplied)
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops. Any other exception from the
            // request or the collector is dropped, and the holders keep their last values.
            throw e
        } catch (e: Exception) {
        }
    }
}
