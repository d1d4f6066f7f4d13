/*
 * Collects the home flow into a kind-1 FeaturedDataCollector, which takes featuredDramas from each
 * home payload.
 */
package app.categories.search

import kotlin.jvm.internal.Ref
import tv.dalneno.data.DalneNoApi
import tv.dalneno.ui.FeaturedActivity
import java.util.concurrent.CancellationException

internal class HomeFlowLoader(
    private val hasFresh: Ref.BooleanRef,
    private val activity: FeaturedActivity
) {
    suspend fun load() {
        try {
            DalneNoApi.homeFlow().collect(FeaturedDataCollector(1, hasFresh, activity))
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops, and other errors end
            // collection quietly.
            throw error
        } catch (e: Exception) {
            // load errors are ignored
        }
    }
}
