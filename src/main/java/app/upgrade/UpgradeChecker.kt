package app.upgrade

import android.content.Context
import com.bumptech.glide.d_2
import json.JsonMapper
import tv.dalneno.DalneNoApplication
import tv.dalneno.data.DalneNoApi
import java.util.concurrent.CancellationException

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
        .putString("required", JsonMapper().toJson(upgrade))
        .apply()

    // Prompt only on an activity that is still usable.
    val parent = app.currentActivity.get()?.takeIf { !it.isFinishing && !it.isDestroyed }
    if (parent != null) {
        d_2.r(parent)
    }
}
