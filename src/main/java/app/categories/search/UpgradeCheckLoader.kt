/*
 * Checks for an app upgrade, writes the result into the settings build text and tracks an
 * analytics event for each outcome. It then passes an available upgrade to d_2.R and clears
 * initialized.
 */
package app.categories.search

import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import tv.dalneno.R
import tv.dalneno.data.Analytics
import tv.dalneno.data.DalneNoApi
import tv.dalneno.data.UpgradeInfo
import tv.dalneno.ui.SettingsActivity
import java.util.concurrent.CancellationException

internal class UpgradeCheckLoader(private val activity: SettingsActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = load()

    suspend fun load() {
        var upgrade: UpgradeInfo? = null
        runCatching { DalneNoApi.checkUpgrade() }
            .onSuccess { result ->
                upgrade = result
                val version = result.latestVersion.orEmpty()
                (activity.binding.buildText as TextView).text = if (result.updateAvailable || (result.latestVersionCode ?: 0) > 13) {
                    val critical = result.isForce || result.forceUpdate
                    Analytics.track("update_available", mapOf("version" to version, "force" to critical))
                    // A blank version string is shown as "new".
                    activity.getString(R.string.app_update_available, version.ifBlank { "new" })
                } else {
                    Analytics.track("update_check_current")
                    activity.getString(R.string.app_update_current, "1.1.1")
                }
            }
            .onFailure {
                (activity.binding.buildText as TextView).setText(R.string.app_update_failed)
                // runCatching also catches cancellation. It is rethrown here after the failure
                // text is set, so initialized is not cleared in that case.
                if (it is CancellationException) throw it
                Analytics.track("update_check_failed")
            }
        upgrade?.takeIf { it.updateAvailable || (it.latestVersionCode ?: 0) > 13 }?.let { com.bumptech.glide.d_2.R(activity, it) }
        activity.initialized = false
    }
}
