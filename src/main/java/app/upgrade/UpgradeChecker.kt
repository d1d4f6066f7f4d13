package app.upgrade

import android.content.Context
import com.bumptech.glide.d_2
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import tv.dalneno.DalneNoApplication
import tv.dalneno.data.DalneNoApi
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation

/**
 * The startup upgrade check as the suspend block DalneNoApplication launches. The second
 * argument is the continuation slot of a launched block; it is passed as null and not kept.
 */
class UpgradeChecker(private val app: DalneNoApplication, completion: Continuation<Unit>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = checkForUpgrade(app)
}

internal suspend fun checkForUpgrade(app: DalneNoApplication) {
    val upgrade =
        try {
            DalneNoApi.checkUpgrade()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops; any other failure ends the
            // check quietly.
            throw e
        } catch (e: Exception) {
            return
        }
    // Only forced upgrades go further; optional ones are never stored or prompted.
    if (!upgrade.isForce && !upgrade.forceUpdate) return
    if (d_2.K(app, upgrade)) return

    // Remember the required upgrade before prompting for it.
    app.getSharedPreferences("dalneno_upgrade", Context.MODE_PRIVATE)
        .edit()
        .putString("required", Gson().toJson(upgrade))
        .apply()

    // Prompt only on an activity that is still usable.
    val parent = app.currentActivity.get()?.takeIf { !it.isFinishing && !it.isDestroyed }
    if (parent != null) {
        d_2.r(parent)
    }
}
