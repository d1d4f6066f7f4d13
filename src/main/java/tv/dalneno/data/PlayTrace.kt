package tv.dalneno.data

import android.content.Context
import android.os.SystemClock

/**
 * Trace of a single play attempt. Every event it emits carries [playId],
 * the origin fields, [mode] and [trigger].
 */
data class PlayTrace(
    val playId: String = Telemetry.id(),
    val requestedAt: Long = SystemClock.elapsedRealtime(),
    val origin: Map<String, Any> = emptyMap(),
    val mode: String = "active",
    val trigger: String = "user",
) {
    /** The common payload prefix of every play-chain event in this attempt. */
    fun fields(): Map<String, Any> = origin.mapValues { (_, v) ->
        if (v is Double && v == v.toLong().toDouble()) v.toLong() else v
    } + mapOf("play_id" to playId, "mode" to mode, "trigger" to trigger)

    /**
     * Props are added after the common fields, so a prop key such as play_id replaces the trace's
     * own value.
     */
    fun emit(name: String, props: Map<String, Any?> = emptyMap()) {
        Telemetry.emit(name, fields() + props)
    }

    /**
     * A continuation of this attempt under a new play_id and trigger;
     * origin and mode are kept.
     */
    fun continued(reason: String, nextId: String = Telemetry.id(), requestedAt: Long = SystemClock.elapsedRealtime()) =
        copy(playId = nextId, requestedAt = requestedAt, trigger = reason)

    /** Reports a failure in the resolve stage: one playback_error followed by one playback_end. */
    fun fail(reason: String) {
        // The error is emitted before the end event; the end reports no first frame and zero
        // watched time.
        emit("playback_error", mapOf("error_code" to reason, "stage" to "resolve"))
        emit(
            "playback_end",
            mapOf("reason" to reason, "first_frame" to false, "watched_ms_summary" to 0),
        )
    }

    companion object {
        fun begin(
            context: Context,
            dramaId: Int,
            mode: String = "active",
            trigger: String = "user",
            origin: Map<String, Any> = Telemetry.takeOrigin(context, dramaId),
        ): PlayTrace {
            // drama_id is added last, so it replaces any drama_id already present in origin.
            val trace = PlayTrace(
                origin = origin + ("drama_id" to dramaId),
                mode = mode,
                trigger = trigger,
            )
            // Every trace from begin reports play_request before any later event.
            trace.emit("play_request")
            return trace
        }
    }
}
