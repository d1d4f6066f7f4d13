/*
 * Tracks one playback attempt, called a trace, of a player and reports it through `trace.emit`,
 * running entirely on the main looper. Player and lifecycle callbacks, plus a 500 ms tick, sample
 * the position into a `WatchLedger`, time buffering stalls and flush watched time as heartbeats. A
 * trace closes through `end`, which the `ended` flag makes one-shot. `restart` and item
 * transitions close the current trace, continue it under a new reason and reset every per-trace
 * counter. `close` or `onDestroy` must run to detach the listeners.
 */
package tv.dalneno.data

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.video.VideoFrameMetadataListener
import java.util.concurrent.atomic.AtomicBoolean

@OptIn(UnstableApi::class)
internal class PlaybackTelemetry(
    private val owner: LifecycleOwner,
    private val player: Player,
    initial: PlayTrace,
    private val episodeFields: (Int) -> Map<String, Any?>,
) : Player.Listener, DefaultLifecycleObserver {
    /**
     * The frame callback and the tick both run their state changes through this main-looper
     * handler, so the plain `var` fields are touched from one thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var trace = initial
    private var index = player.currentMediaItemIndex.coerceAtLeast(0)
    private var ledger = WatchLedger()
    /**
     * Watched time counts only while the owner is resumed, a first frame has been seen and the
     * player is playing; the same three-part condition is passed to the ledger everywhere.
     */
    private var resumed = owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    private var firstFrame = false
    private var ended = false
    private var seq = 0
    private var sentMs = 0L
    private var durationMs = 0L
    private var bufferMs = 0L
    private var bufferCount = 0
    /**
     * Non-null only while a stall is being timed; it holds the `elapsedRealtime` when the stall
     * began.
     */
    private var bufferStart: Long? = null
    private var seekUsed = false
    private var timeout = false
    /**
     * Atomic because the frame listener's `compareAndSet` reads it off the main thread; it lets
     * only one frame per trace post to the handler.
     */
    private val framePending = AtomicBoolean(true)
    /**
     * Wall-clock start of the heartbeat segment not yet flushed, kept apart from the monotonic
     * `now()` used for durations.
     */
    private var segmentStart = System.currentTimeMillis()
    private val tick = object : Runnable {
        override fun run() {
            if (ended) return
            sample()
            // Reported once per trace; `timeout` stays set, so a later first frame is sent with
            // `after_timeout` true.
            if (!firstFrame && !timeout && now() - trace.requestedAt >= 30_000) {
                timeout = true
                emit("playback_error", mapOf("error_code" to "first_frame_timeout", "stage" to "prepare"))
            }
            // Forces a heartbeat every 30 s of wall time even while playback continues.
            if (System.currentTimeMillis() - segmentStart >= 30_000) flush()
            // The loop stops only through the `ended` check or `removeCallbacks` in `end`.
            handler.postDelayed(this, 500)
        }
    }
    private val frameListener = VideoFrameMetadataListener { _, _, _, _ ->
        if (framePending.compareAndSet(true, false)) {
            val id = trace.playId
            // Ignore a frame reported for a trace that has since been replaced.
            handler.post { if (trace.playId == id) onRenderedFirstFrame() }
        }
    }
    init {
        player.addListener(this)
        owner.lifecycle.addObserver(this)
        (player as? ExoPlayer)?.let { it.setVideoFrameMetadataListener(frameListener) }
        sample()
        handler.post(tick)
    }
    fun restart(reason: String) {
        end(reason)
        trace = trace.continued(reason)
        trace.emit("play_request", fields())
        // `end` runs before `continued`, so the closing events still carry the old trace's id.
        ledger = WatchLedger(); firstFrame = false; framePending.set(true); ended = false
        seq = 0; sentMs = 0; durationMs = 0; bufferMs = 0; bufferCount = 0; seekUsed = false; timeout = false
        segmentStart = System.currentTimeMillis(); sample(); handler.post(tick)
    }
    fun currentTrace() = trace
    override fun onResume(owner: LifecycleOwner) { resumed = true; sample(); updateBuffer() }
    /**
     * Sampling before clearing `resumed` credits playing time up to the pause, and the reset
     * starts a new non-counting interval.
     */
    override fun onPause(owner: LifecycleOwner) { sample(); resumed = false; ledger.resetPosition(now(), player.currentPosition, false); stopBuffer(); flush() }
    override fun onStop(owner: LifecycleOwner) {}
    override fun onIsPlayingChanged(isPlaying: Boolean) { sample(); if (!isPlaying) flush() else segmentStart = System.currentTimeMillis() }
    override fun onPlaybackStateChanged(playbackState: Int) { sample(); updateBuffer(); if (playbackState == Player.STATE_ENDED) complete() }
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) { sample(); updateBuffer(); if (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM) complete() }
    override fun onPositionDiscontinuity(reason: Int) {}
    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int,
    ) {
        // Sampling at the old position credits time up to the point the jump left from, not the
        // point it landed on.
        sample(oldPosition.positionMs)
        if (reason == Player.DISCONTINUITY_REASON_SEEK || reason == Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT) seekUsed = true
        ledger.resetPosition(now(), newPosition.positionMs.coerceAtLeast(0), resumed && firstFrame && player.isPlaying)
        if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) complete()
    }
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {}
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        val newIndex = player.currentMediaItemIndex
        // Same index without a repeat is a no-op; a repeat of the same item opens a new trace.
        if (newIndex == index && reason != Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT) return
        if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) complete() else end("episode_switch")
        index = newIndex; durationMs = 0; trace = trace.continued(if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) "autoplay" else "episode_select")
        trace.emit("play_request", fields())
        ledger = WatchLedger(); firstFrame = false; framePending.set(true); ended = false
        seq = 0; sentMs = 0; bufferMs = 0; bufferCount = 0; bufferStart = null
        seekUsed = false; timeout = false; segmentStart = System.currentTimeMillis()
        // Removing first keeps a single tick loop running even if `end` returned early.
        sample(); handler.removeCallbacks(tick); handler.post(tick)
    }
    override fun onPlayerError(error: PlaybackException) {
        emit("playback_error", mapOf("error_code" to error.errorCodeName, "stage" to if (firstFrame) "playback" else "prepare"))
        end("error")
    }
    override fun onRenderedFirstFrame() {
        // Both ExoPlayer's callback and the frame listener lead here; the first call wins.
        if (firstFrame || ended) return
        firstFrame = true; framePending.set(false)
        // For example, `requestedAt` 1000 and `now()` 2500 give 1500 ms, so `requestedAt` must
        // come from `elapsedRealtime`.
        val duration = now() - trace.requestedAt
        emit("video_first_frame", mapOf("first_frame_ms" to duration, "after_timeout" to timeout))
        sample()
    }
    private fun complete() {
        if (ended) return
        sample()
        emit("episode_complete", mapOf(
            "completion_type" to "natural", "seek_used" to seekUsed,
            "coverage_ms" to ledger.coverage(), "duration_ms" to durationMs,
            "coverage_intervals" to ledger.ranges(),
        ))
        end("natural_end")
    }
    fun end(reason: String) {
        if (ended) return
        // Heartbeats for the last segment are flushed before the summaries, so they precede
        // `playback_end`.
        sample(); stopBuffer(); flush()
        emit("buffer_summary", mapOf("buffer_count" to bufferCount, "buffer_ms" to bufferMs))
        emit("playback_end", mapOf(
            "reason" to reason, "first_frame" to firstFrame, "last_seq" to seq,
            "watched_ms_summary" to ledger.watchedMs, "coverage_ms" to ledger.coverage(),
            "seek_used" to seekUsed, "duration_ms" to durationMs,
            "coverage_intervals" to ledger.ranges(),
        ))
        ended = true; handler.removeCallbacks(tick)
    }
    fun close(reason: String) {
        end(reason)
        // Only clears the frame listener if it is still this one.
        (player as? ExoPlayer)?.let { it.clearVideoFrameMetadataListener(frameListener) }
        player.removeListener(this); owner.lifecycle.removeObserver(this)
    }

    override fun onDestroy(owner: LifecycleOwner) = close("destroy")

    private fun flush() {
        val end = System.currentTimeMillis()
        // Only the watched time gained since the last flush is sent.
        val delta = ledger.watchedMs - sentMs
        val ranges = TimeSegments.splitByUtcDay(segmentStart, end)
        if (delta > 0) {
            val parts = ranges.ifEmpty { listOf(Pair(segmentStart, end)) }
            var left = delta
            // Watched time is split across the segments by their length; the last one takes the remainder.
            parts.forEachIndexed { i, range ->
                val part = if (i == parts.lastIndex) left else delta * (range.second - range.first) / (end - segmentStart).coerceAtLeast(1)
                left -= part
                emit("watch_heartbeat", mapOf(
                    "seq" to ++seq, "watched_ms" to part,
                    "segment_start_ms" to range.first, "segment_end_ms" to range.second,
                    "business_date" to TimeSegments.day(range.first), "clock_anomaly" to ranges.isEmpty(),
                    "position_ms" to player.currentPosition,
                    "speed" to player.playbackParameters.speed,
                ))
            }
        }
        // `sentMs` and the segment start advance even when nothing was emitted, so idle time is
        // never sent later.
        sentMs = ledger.watchedMs; segmentStart = end
    }
    private fun updateBuffer() {
        // Stalls count only after the first frame, while resumed and wanting to play; any other
        // state closes an open stall.
        if (ended || !firstFrame || !resumed || !player.playWhenReady || player.playbackState != Player.STATE_BUFFERING) {
            stopBuffer()
        } else if (bufferStart == null) { bufferStart = now(); bufferCount++ }
    }
    private fun stopBuffer() { bufferStart?.let { bufferMs += now() - it }; bufferStart = null }
    private fun sample(at: Long = player.currentPosition) {
        // Duration is captured only while the player is still on this trace's item, so a newly
        // loaded item cannot overwrite it.
        player.takeIf { it.currentMediaItemIndex == index && it.duration > 0 }?.let { durationMs = it.duration }
        if (!ended) ledger.sample(now(), at.coerceAtLeast(0), resumed && firstFrame && player.isPlaying)
    }
    private fun emit(name: String, extra: Map<String, Any?> = emptyMap()) = trace.emit(name, fields() + extra)
    /**
     * Keys in `extra` come later in `emit` and override these, for example the `duration_ms`
     * passed by `complete` and `end`.
     */
    private fun fields() = episodeFields(index) + mapOf(
        "screen" to if (trace.mode == "preview") "discover" else "player",
        "duration_ms" to if (player.currentMediaItemIndex == index && player.duration > 0) player.duration else durationMs,
        "activation_measurement_version" to 1,
    )
    /**
     * Monotonic clock, so time spans are not distorted by wall-clock changes.
     */
    private fun now() = SystemClock.elapsedRealtime()
}
