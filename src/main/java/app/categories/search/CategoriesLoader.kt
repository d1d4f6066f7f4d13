package app.categories.search

import android.view.View
import java.util.concurrent.CancellationException
import tv.dalneno.data.DalneNoApi
import tv.dalneno.ui.CategoriesActivity

/** Collects [DalneNoApi.categoriesFlow] into a [CategoriesCollector] for the categories
 * screen. Cancellation is rethrown; on any other failure the categories loading indicator is
 * hidden.
 */
internal suspend fun categoriesLoader(activity: CategoriesActivity) {
    try {
        DalneNoApi.categoriesFlow().collect(CategoriesCollector(activity, 0))
    } catch (e: CancellationException) {
        // Rethrowing keeps cancellation from being handled as a load failure.
        throw e
    } catch (_: Exception) {
        // On failure only the categories spinner is hidden. The rest of the screen is left as it
        // was.
        activity.binding.categoryListPlaceholder.visibility = View.GONE
    }
}
