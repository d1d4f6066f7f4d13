/*
 * Turns activity lifecycle callbacks into session, heartbeat and screen-stay telemetry. started
 * and stopped feed a ForegroundTimeline that counts visible activities. When the count reaches
 * zero, a delayed runnable marks the app backgrounded unless another start cancels it first. While
 * the app is active, a 30 s heartbeat reports active time split by UTC day. resumed and paused
 * drive a ScreenStayClock whose closed segments are sent as screen_stay events.
 */
package tv.dalneno.data

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.util.WeakHashMap
import kotlin.math.abs

object ActivityTelemetry {
    /**
     * Thirty minutes: a start this long or longer after lastBackground rotates the session id.
     */
    private const val IDLE_SESSION_MS = 1_800_000L
    private const val HEARTBEAT_MS = 30_000L
    /**
     * Grace period so that switching between activities does not emit app_background, because
     * started removes the pending runnable.
     */
    private const val BACKGROUND_DELAY_MS = 700L
    /**
     * The heartbeat flags clock_anomaly when the wall-clock gap and the measured active time
     * differ by more than this.
     */
    private const val CLOCK_DRIFT_MAX_MS = 5_000L
    private const val SESSION_PREFS = "dalneno_analytics"
    private const val ACTIVE_AT = "session_active_at"
    private const val FIRST_OBSERVED_KEY = "first_observed_v2"
    private val handler = Handler(Looper.getMainLooper())
    private val timeline = ForegroundTimeline()
    private var active = false
    /**
     * elapsedRealtime of the last transition to invisible; 0 means the app has never gone to the
     * background.
     */
    private var lastBackground = 0L
    private var prefs: SharedPreferences? = null
    /**
     * Gives each activity a stable instance id, and weak keys keep destroyed activities
     * collectable.
     */
    private val instances = WeakHashMap<Activity, String>()
    private val screenStay = ScreenStayClock()
    private val background = Runnable {
        // Rechecks the state because the runnable runs 700 ms after it was posted.
        if (visible == 0 && active) {
            active = false
            Telemetry.emit("app_background")
            handler.removeCallbacks(heartbeat)
        }
    }
    private val heartbeat = object : Runnable {
        override fun run() {
            if (!active) return
            if (visible > 0) {
                pulse()
            }
            // Reposts even while nothing is visible, so only the background runnable or an
            // inactive state ends the loop.
            handler.postDelayed(this, HEARTBEAT_MS)
        }
    }
    private var lastHeartbeat = 0L
    private val screenHeartbeat = object : Runnable {
        override fun run() {
            val sample = screenStay.sample(SystemClock.elapsedRealtime(), System.currentTimeMillis())
            emitStay(sample)
            // Keeps sampling every 30 s only while a stay segment is still open.
            if (screenStay.current != null) handler.postDelayed(this, HEARTBEAT_MS)
        }
    }

    fun started(activity: Activity) {
        val now = SystemClock.elapsedRealtime()
        val outerStarted = timeline.start(now)
        // A pending background transition is cancelled when an activity becomes visible again
        handler.removeCallbacks(background)
        // An already active session only resets the drift baseline, and only when the timeline
        // reports that the start counted.
        if (active) { if (outerStarted) lastHeartbeat = System.currentTimeMillis(); return }
        // Start a new session after a long enough stay in the background
        if (lastBackground > 0L && now - lastBackground >= IDLE_SESSION_MS) Analytics.rotateSession()
        active = true
        // Cached so that pulse can update ACTIVE_AT later.
        val sessionPrefs = activity.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE).also { prefs = it }
        sessionPrefs.edit().putString("product_session_id", Analytics.sessionId).putLong(ACTIVE_AT, System.currentTimeMillis()).apply()

        // The flag limits first_open to a single emission for each preferences store.
        if (Telemetry.enabled && !sessionPrefs.getBoolean(FIRST_OBSERVED_KEY, false)) {
            val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
            // Rejects a zero, negative or future install time.
            val installTimeValid = packageInfo.firstInstallTime in 1..System.currentTimeMillis()
            Telemetry.emit("first_open", mapOf(
                "observation_type" to if (
                    packageInfo.firstInstallTime == packageInfo.lastUpdateTime &&
                    installTimeValid
                ) "first_open_after_install" else "first_observed",
                "first_install_time" to packageInfo.firstInstallTime
            ))
            sessionPrefs.edit().putBoolean(FIRST_OBSERVED_KEY, true).apply()
        }

        // Resets the baseline that the drift check in pulse measures against.
        lastHeartbeat = System.currentTimeMillis()
        Telemetry.emit("app_foreground", mapOf("session_rule" to "background_30m_v1"))
        handler.postDelayed(heartbeat, HEARTBEAT_MS)
    }

    fun stopped() {
        val now = SystemClock.elapsedRealtime()
        // Read before timeline.stop so that only the stop that takes the visible count from above
        // zero to zero continues.
        val wasVisible = visible > 0
        val activeMs = timeline.stop(now)
        if (!wasVisible || visible != 0 || !active) return
        pulse(activeMs)
        lastBackground = now
        handler.postDelayed(background, BACKGROUND_DELAY_MS)
    }

    fun resumed(activity: Activity) {
        val instance = instances.getOrPut(activity) { Telemetry.id() }
        val screen = Telemetry.screenOf(activity)
        val currentSegment = screenStay.current
        // A repeated resume of the same instance on the same screen would split one visit, so it
        // is ignored.
        if (currentSegment?.owner == instance && currentSegment?.screen == screen) return
        val previous = Telemetry.screen
        val visit = ScreenStayClock.Visit(instance, screen, instance, Telemetry.id())
        // Segments that close the previous visit are emitted before the new screen_view.
        emitStay(screenStay.enter(visit, SystemClock.elapsedRealtime(), System.currentTimeMillis()))
        Telemetry.screen = screen
        Telemetry.emit("screen_view", mapOf(
            "screen" to Telemetry.screen, "previous_screen" to previous,
            "screen_instance_id" to instance, "visit_id" to visit.id,
            "stay_tracking" to true
        ))
        // Removing first restarts the 30 s cadence instead of stacking callbacks.
        handler.removeCallbacks(screenHeartbeat)
        handler.postDelayed(screenHeartbeat, HEARTBEAT_MS)
    }

    fun paused(activity: Activity) {
        // An activity that was never resumed has no instance id and is ignored.
        val instance = instances[activity] ?: return
        val sample = screenStay.pause(instance, SystemClock.elapsedRealtime(), System.currentTimeMillis())
        emitStay(sample)
        if (screenStay.current == null) handler.removeCallbacks(screenHeartbeat)
    }

    private fun emitStay(sample: List<ScreenStayClock.Segment>) {
        if (!Telemetry.enabled) return
        sample.forEach { segment ->
            val clientOccurredAt = if (segment.end > segment.start) segment.end - 1 else segment.start
            Analytics.track("screen_stay", mapOf(
                "screen" to segment.visit.screen, "screen_instance_id" to segment.visit.instance,
                "visit_id" to segment.visit.id, "seq" to segment.seq,
                "duration_ms" to segment.end - segment.start,
                "segment_start_ms" to segment.start, "segment_end_ms" to segment.end,
                "business_date" to TimeSegments.day(segment.start),
                "reason" to segment.reason,
                "measurement" to "resumed_monotonic_v1", "clock_anomaly" to segment.clockAnomaly
            ), ts = clientOccurredAt)
        }
    }

    private fun pulse(activeMs: Long = timeline.sample(SystemClock.elapsedRealtime())) {
        val now = System.currentTimeMillis()
        val previousHeartbeat = lastHeartbeat
        // Example: now is 10 s past UTC midnight and activeMs is 30,000, which gives a 20 s
        // segment and a 10 s segment with different business dates.
        val segments = TimeSegments.splitByUtcDay(now - activeMs, now)
        segments.forEach { (start, end) ->
            val clockAnomaly = abs(now - previousHeartbeat - activeMs) > CLOCK_DRIFT_MAX_MS
            Telemetry.emit("activity_heartbeat", mapOf(
                "segment_start_ms" to start,
                "segment_end_ms" to end, "clock_anomaly" to clockAnomaly,
                "active_ms" to end - start, "business_date" to TimeSegments.day(start)
            ))
        }
        prefs?.edit()?.putLong(ACTIVE_AT, now)?.apply()
        lastHeartbeat = now
    }

    private val visible get() = timeline.visible
}
