/*
 * Runs the upgrade poller while the activity is at least started. repeatOnLifecycle cancels the
 * loop when the activity drops below STARTED and restarts it on the next start. The same poller
 * instance is reused across restarts.
 */
package app.categories.search

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import tv.dalneno.ui.UpgradeActivity

class UpgradeProgressStarter(private val activity: UpgradeActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        val poller = UpgradeProgressPoller(activity)
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) { poller.run() }
    }
}
