/*
 * Keeps telemetry events in an in-memory queue mirrored to shared preferences and delivers them
 * one at a time through DalneNoApi. initialize loads the stored outbox and counters and then
 * completes restored; track, retryPending and replayQuarantine wait on restored before they touch
 * the queue. mutex guards the queue and counters, while flushMutex lets only one flush loop send
 * at a time. A flush removes an event once sending succeeds, or once a 400 or 422 response has
 * moved it into a quarantine list capped at 50. Retries are also triggered by a JobScheduler job
 * and a network callback.
 */
package tv.dalneno.data

import android.app.job.JobScheduler
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.UUID

/**
 * On-disk outbox-first queue for product telemetry.
 *
 * Events are appended before network delivery and removed only after the
 * backend confirms them or rejects them into the quarantine.
 */
object Analytics {
    const val MAX_EVENTS = 5000
    /**
     * Compared in track against the JSON size of the whole queue, not against any single event.
     */
    private const val MAX_BYTES = 5 * 1024 * 1024
    /**
     * SupervisorJob keeps one failing child from cancelling the scope; awaitIdle joins this
     * scope's children.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var context: Context? = null
    private var started = false
    private val flushMutex = Mutex()
    /**
     * Guards queue and the three counters. Mutex is not reentrant, so flush and retryPending must
     * be called without holding it.
     */
    internal val mutex = Mutex()
    // Completed once the persisted outbox has been loaded into the queue.
    internal val restored = CompletableDeferred<Unit>()

    internal val gson = Gson()
    @Volatile
    var installationId = UUID.randomUUID().toString()
        private set
    @Volatile
    var sessionId = UUID.randomUUID().toString()
        private set

    /**
     * These counters are saved with the outbox and copied into each tracked event's properties.
     */
    private var dropped = 0L
    private var rejected = 0L
    private var persistenceFailures = 0L
    private val queue = mutableListOf<AnalyticsEvent>()

    private fun prefs() = context?.getSharedPreferences("dalneno_analytics", Context.MODE_PRIVATE)

    /**
     * Writes the outbox and counters in one synchronous commit. When there is no context, prefs()
     * is null, so the write counts as a failure. gson.toJson reads queue, so callers hold mutex.
     */
    private fun persist(): Boolean {
        val saved = prefs()?.edit()
            ?.putString("outbox", gson.toJson(queue))
            ?.putLong("dropped", dropped)
            ?.putLong("rejected", rejected)
            ?.putLong("persist_failures", persistenceFailures)
            ?.commit() == true
        if (!saved) {
            persistenceFailures += 1
            Log.e("DalneNoAnalytics", "Could not persist analytics outbox")
        }
        return saved
    }

    /** Sends queued events in order until the queue is empty or an event cannot be delivered. */
    private suspend fun flush() {
        flushMutex.withLock {
            while (true) {
                // The queue is saved before the head is read, so a failed save stops the loop
                // without sending. An empty queue also ends the flush here.
                val event = mutex.withLock { if (persist()) queue.firstOrNull() else null } ?: return
                var delivered = false
                // Up to three attempts, waiting 500 ms after the first failure and 1000 ms after
                // the second; there is no wait after the third.
                for (attempt in 0 until 3) {
                    try {
                        DalneNoApi.sendEvent(event)
                        delivered = true
                        break
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        Log.w("DalneNoAnalytics", "event=${event.eventName} id=${event.eventId} ${e.message}")
                        prefs()?.edit()?.putString("last_failure", "${event.eventName}: ${e.message}")?.apply()
                        // Only 400 and 422 count as rejection; any other failure is retried.
                        if (e is DalneNoApi.HttpFailure && e.status in setOf(400, 422)) {
                            // Rejected by the backend: move it to the quarantine instead of retrying.
                            delivered = mutex.withLock {
                                rejected += 1
                                val type = object : TypeToken<List<AnalyticsEvent>>() {}.type
                                // Unreadable quarantine JSON becomes an empty list. delivered
                                // takes the commit result, so if the write fails, the event stays
                                // at the head and the loop stops.
                                val quarantine = runCatching {
                                    gson.fromJson<List<AnalyticsEvent>>(prefs()?.getString("quarantine", "[]"), type)
                                }.getOrNull().orEmpty()
                                prefs()?.edit()
                                    ?.putString("last_rejected_event", gson.toJson(event))
                                    ?.putString("quarantine", gson.toJson((quarantine + event).takeLast(50)))
                                    ?.putLong("rejected", rejected)
                                    ?.commit() == true
                            }
                            break
                        }
                        if (attempt < 2) delay(500L shl attempt)
                    }
                }
                // Stopping here keeps order: the undelivered head blocks later events until a
                // later flush.
                if (!delivered) return
                mutex.withLock {
                    // Removes every queued copy sharing the eventId, and saves only if something
                    // was removed.
                    if (queue.removeAll { it.eventId == event.eventId }) persist()
                }
            }
        }
    }

    internal suspend fun awaitIdle() {
        // Joins only the children present at the moment of the call; coroutines launched later are
        // not awaited.
        scope.coroutineContext[Job]?.children?.toList()?.joinAll()
    }

    suspend fun hasPending(): Boolean = mutex.withLock { queue.isNotEmpty() }

    /** Moves quarantined events back into the queue and retries delivery; returns how many were moved. */
    suspend fun replayQuarantine(): Int {
        // Waiting for the restore means replayed events are appended after the restored outbox,
        // not ahead of it.
        restored.await()
        val count = mutex.withLock {
            val type = object : TypeToken<List<AnalyticsEvent>>() {}.type
            val quarantined = runCatching {
                gson.fromJson<List<AnalyticsEvent>>(prefs()?.getString("quarantine", "[]"), type)
            }.getOrNull().orEmpty()
            // Skips events that are already queued and caps the rest to the free room. With 4990
            // queued and 30 new quarantined events, 10 are moved and 20 stay.
            val replayed = quarantined
                .filter { event -> queue.none { it.eventId == event.eventId } }
                .take((MAX_EVENTS - queue.size).coerceAtLeast(0))
            queue.addAll(replayed)
            // The quarantine is rewritten only if the outbox commit succeeds; otherwise the count
            // is 0.
            if (persist()) {
                prefs()?.edit()
                    ?.putString(
                        "quarantine",
                        gson.toJson(quarantined.filter { event -> replayed.none { it.eventId == event.eventId } }),
                    )
                    ?.commit()
                replayed.size
            } else {
                0
            }
        }
        // Runs after the lock is released, because flush takes mutex itself.
        retryPending()
        return count
    }

    suspend fun retryPending() {
        restored.await()
        flush()
    }

    internal fun scheduleRetry() {
        val ctx = context ?: return
        val scheduler = ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // A pending job with id 7102 means one is already queued, so repeated calls do not stack
        // jobs.
        if (scheduler.allPendingJobs.any { it.id == 7102 }) return
        scheduler.schedule(
            android.app.job.JobInfo.Builder(
                7102, android.content.ComponentName(ctx, AnalyticsRetryService::class.java)
            )
                .setRequiredNetworkType(android.app.job.JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(30_000)
                .setPersisted(true).setBackoffCriteria(30_000, android.app.job.JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                .build()
        )
    }

    @Synchronized fun initialize(context: Context) {
        if (started) return
        this.context = context.applicationContext
        // Reuses the stored installation id; only when none is stored is the random one kept and
        // written.
        installationId = prefs()?.getString("installation_id", null) ?: installationId
            .also { prefs()?.edit()?.putString("installation_id", it)?.apply() }
        // When renew returns false, a stored product_session_id replaces the fresh random one.
        if (!SessionPolicy.renew(prefs()?.getLong("session_active_at", 0L) ?: 0L, System.currentTimeMillis())) {
            sessionId = prefs()?.getString("product_session_id", null) ?: sessionId
        }
        started = true
        scope.launch {
            // restored is completed while the lock is held. takeLast keeps the newest 5000 stored
            // events, and corrupt JSON gives an empty queue.
            mutex.lock()
            try {
                val type = object : TypeToken<List<AnalyticsEvent>>() {}.type
                queue += runCatching {
                    gson.fromJson<List<AnalyticsEvent>>(prefs()?.getString("outbox", "[]"), type)
                }.getOrNull().orEmpty().takeLast(MAX_EVENTS)
                dropped = prefs()?.getLong("dropped", 0L) ?: 0L
                rejected = prefs()?.getLong("rejected", 0L) ?: 0L
                persistenceFailures = prefs()?.getLong("persist_failures", 0L) ?: 0L
                restored.complete(Unit)
            } finally { mutex.unlock() }
            flush()
        }
        // Any exception while looking up the service or registering the callback is discarded, so
        // initialize still finishes.
        runCatching {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
            manager.registerNetworkCallback(
                android.net.NetworkRequest.Builder().addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
                object : android.net.ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: android.net.Network) { scope.launch { retryPending() } }
                },
            )
        }
        scheduleRetry()
        track("app_open")
    }

    /**
     * Changes the id only in memory; nothing is persisted here.
     */
    fun rotateSession() { sessionId = UUID.randomUUID().toString() }

    fun track(
        name: String,
        properties: Map<String, Any?> = emptyMap(),
        ts: Long = System.currentTimeMillis(),
    ) {
        // On key clashes, caller properties override Telemetry.common, because the right-hand map
        // wins in a plus.
        val event = AnalyticsEvent(
            eventName = name,
            appVersion = "1.1.1",
            appVersionCode = 13,
            occurredAt = ts.toString(),
            properties = Telemetry.common(context) + properties,
        )
        scope.launch {
            restored.await()
            mutex.lock()
            try {
                // The queue stats describe the queue before this event is added: with 3 events
                // queued, queue_depth is 3.
                queue += event.copy(
                    properties = event.properties + mapOf(
                        "queue_depth" to queue.size, "queue_dropped_total" to dropped,
                        "queue_rejected_total" to rejected,
                        "queue_persist_failures_total" to persistenceFailures
                    ),
                )
                // Each pass drops the first heartbeat or impression event, or else the oldest
                // event, and counts it in dropped. With 5001 events and the first heartbeat at
                // index 40, index 40 is removed.
                while (queue.size > MAX_EVENTS || gson.toJson(queue).toByteArray().size > MAX_BYTES) {
                    val index = queue.indexOfFirst {
                        it.eventName in setOf("watch_heartbeat", "activity_heartbeat", "content_impression")
                    }.takeIf { it >= 0 } ?: 0
                    queue.removeAt(index); dropped++
                }
                persist()
            } finally { mutex.unlock() }
            // Runs after unlocking, since flush takes mutex. Anything left over arms the
            // JobScheduler retry.
            flush()
            if (hasPending()) {
                scheduleRetry()
            }
        }
    }

}
