/*
 * Supplies an upgrade service by kind. Kind 0 gives the system download manager, and any other
 * kind gives the private dalneno_upgrade preferences.
 */
package app.categories.search

import android.app.DownloadManager
import android.content.Context
import tv.dalneno.ui.UpgradeActivity

class UpgradeServiceProvider(private val activity: UpgradeActivity,
    private val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        else -> activity.getSharedPreferences("dalneno_upgrade", Context.MODE_PRIVATE)
    }
}
