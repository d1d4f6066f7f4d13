/*
 * Polls the system download manager every 700 ms for the activity's current download. It mirrors
 * the result in the progress bar, status text and action button. A poll runs only while a download
 * id is set and the downloading flag is false. A successful and valid file sets that flag, which
 * stops further queries. The loop only ends when its coroutine is cancelled.
 */
package app.categories.search

import android.app.DownloadManager
import kotlinx.coroutines.delay
import tv.dalneno.R
import tv.dalneno.ui.UpgradeActivity

class UpgradeProgressPoller(private val activity: UpgradeActivity) {
    suspend fun run() {
        while (true) {
            if (activity.downloadId >= 0L && !activity.downloading) {
                try {
                    val manager = activity.downloadManagerHolder.value as DownloadManager
                    val query = DownloadManager.Query().setFilterById(activity.downloadId)
                    manager.query(query).use { cursor ->
                        if (!cursor.moveToFirst()) {
                            activity.onDownloadFailed(R.string.upgrade_download_failed)
                            return@use
                        }
                        when (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))) {
                            DownloadManager.STATUS_SUCCESSFUL -> {
                                // The same flag that marks a valid file also stops later polls
                                // from querying again.
                                activity.downloading = activity.isDownloadedApkValid()
                                if (activity.downloading) {
                                    // Report each finished download only once.
                                    if (activity.prefs.getLong("reported_download_id", -1L) != activity.downloadId) {
                                        activity.emitTelemetry("upgrade_download_result", mapOf(
                                            "success" to true,
                                            "bytes" to activity.apkFile.length(),
                                            "signature_verified" to true
                                        ))
                                        activity.prefs.edit().putLong("reported_download_id", activity.downloadId).apply()
                                    }
                                    activity.progressBar.isIndeterminate = false
                                    activity.progressBar.progress = 100
                                    activity.statusView.setText(R.string.upgrade_download_complete)
                                    activity.actionButton.setText(R.string.upgrade_install)
                                } else {
                                    activity.onDownloadFailed(R.string.upgrade_invalid_file)
                                }
                            }
                            DownloadManager.STATUS_FAILED -> activity.onDownloadFailed(R.string.upgrade_download_failed)
                            else -> {
                                // With 30 of 120 bytes done, the bar and the text both show 25. A
                                // total of 0 or less makes the bar indeterminate and shows the
                                // plain downloading text.
                                val done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                                val total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                                activity.progressBar.isIndeterminate = total <= 0L
                                // The bar value is capped at 100. The percentage in the status
                                // text has no cap.
                                if (total > 0L) activity.progressBar.progress = (100 * done / total).toInt().coerceAtMost(100)
                                activity.statusView.text = if (total > 0L) {
                                    activity.getString(R.string.upgrade_download_progress, (done * 100 / total).toInt())
                                } else {
                                    activity.getString(R.string.upgrade_downloading)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any query or cursor error, such as a missing column, is reported as a failed
                    // download.
                    activity.onDownloadFailed(R.string.upgrade_download_failed)
                }
            }
            // The delay runs after every pass, idle ones included, and is where cancellation takes
            // effect.
            delay(700L)
        }
    }
}
