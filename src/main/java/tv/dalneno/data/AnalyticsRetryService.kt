/*
 * Retries queued analytics events as a scheduled job on a background IO coroutine and asks to be
 * rescheduled while any events remain.
 */
package tv.dalneno.data

import android.app.job.JobParameters
import android.app.job.JobService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AnalyticsRetryService : JobService() {
    private var job: Job? = null

    override fun onStartJob(params: JobParameters): Boolean {
        Analytics.initialize(applicationContext)
        job = CoroutineScope(Dispatchers.IO).launch {
            Analytics.retryPending()
            // Reschedule only while events are still queued
            jobFinished(params, Analytics.hasPending())
        }
        // Returning true keeps the job running until jobFinished is called from the coroutine.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        job?.cancel()
        return true
    }
}
