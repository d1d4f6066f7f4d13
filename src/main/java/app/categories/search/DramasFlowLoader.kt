/*
 * Collects the drama list flow into a kind-0 FeaturedDataCollector, passing along the shared
 * hasFresh flag and the activity.
 */
package app.categories.search

import kotlin.jvm.internal.Ref
import tv.dalneno.data.DalneNoApi
import tv.dalneno.ui.FeaturedActivity
import java.util.concurrent.CancellationException

internal class DramasFlowLoader(
    private val hasFresh: Ref.BooleanRef,
    private val activity: FeaturedActivity
) {
    suspend fun load() {
        try {
            DalneNoApi.dramasFlow().collect(FeaturedDataCollector(0, hasFresh, activity))
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops, and other errors end
            // collection quietly.
            throw error
        } catch (e: Exception) {
            // load errors are ignored
        }
    }
}
