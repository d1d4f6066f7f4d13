/*
 * Turns API envelopes into drama lists for FeaturedRefreshJob.applyDramas, and kind decides how
 * the payload is read.
 */
package app.categories.search

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import tv.dalneno.data.ApiEnvelope
import tv.dalneno.data.Drama
import tv.dalneno.data.HomeData
import tv.dalneno.ui.FeaturedActivity

internal class FeaturedDataCollector(
    private val kind: Int,
    private val hasFresh: Ref.BooleanRef,
    private val activity: FeaturedActivity
) : FlowCollector<ApiEnvelope<*>?> {
    override suspend fun emit(value: ApiEnvelope<*>?) {
        // kind 0 carries a plain drama list, any other kind carries home data
        when (kind) {
            // A null envelope or null data becomes an empty list, so applyDramas is still called.
            // For example, value = null gives emptyList().
            0 -> FeaturedRefreshJob.applyDramas(hasFresh, activity, value?.data as List<Drama>? ?: emptyList())
            else -> FeaturedRefreshJob.applyDramas(hasFresh, activity, (value?.data as HomeData?)?.featuredDramas.orEmpty())
        }
    }
}
