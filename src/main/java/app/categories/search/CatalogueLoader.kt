package app.categories.search

import android.view.View
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tv.dalneno.R
import tv.dalneno.data.DramaRepository
import tv.dalneno.ui.CategoriesActivity

/**
 * The catalogue load as the suspend block CategoriesActivity.loadHotCategories launches.
 */
class CatalogueLoader(private val activity: CategoriesActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = catalogueLoader(scope, activity)
}

/**
 * Launches [categoriesLoader] in [scope], then collects
 * `DramaRepository.catalogue()` into a [CategoriesCollector].
 *
 * Cancellation is rethrown. On any other failure, if [CategoriesActivity.dramasLoaded] is not set
 * and the search query is blank, the loading and results views are hidden and the error state
 * is shown.
 */
internal suspend fun catalogueLoader(
    scope: CoroutineScope,
    activity: CategoriesActivity
) {
    // Categories load in the caller's scope alongside the catalogue and are not awaited. Their
    // failures are handled inside categoriesLoader.
    scope.launch {
        categoriesLoader(activity)
    }
    try {
        DramaRepository.catalogue().collect(
            CategoriesCollector(
                activity,
                1
            )
        )
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        // The error state replaces the screen only when nothing cached is shown and no search is
        // active, so existing results survive a failed refresh.
        if (!activity.dramasLoaded && activity.queryBuilder.isBlank()) {
            activity.binding.run {
                resultsPlaceholder.visibility = View.GONE
                searchRecommendedPlaceholder.visibility = View.GONE
            }
            CategoriesActivity.showStatus(
                activity,
                R.string.error_loading
            )
        }
    }
}
