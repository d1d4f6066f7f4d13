package app.categories.search;

import java.util.LinkedHashMap;
import kotlin.ranges.RangesKt;

/**
 * Accumulates credited watch time per episode key from successive position samples.
 */
public final class WatchTimeTracker {
    public final LinkedHashMap<Integer,Long> totals;
    public Long lastTimestamp;
    public int lastEpisodeIndex;
    public Long lastPositionMs;
    public float speed;

    public WatchTimeTracker() {
        speed = 1.0f;
        totals = new LinkedHashMap<>();
    }

    /**
     * Each call credits the interval since the last playing sample to the previous key. The credit
     * is the position advance divided by the previous speed (floor 0.1), capped by wall-clock
     * time. For example, 4000 ms of advance at 2.0x gives 2000 ms, which stays under 3000 ms
     * elapsed. A changed key, or no previous or current position, credits 0.
     */
    public final void record(long now, boolean playing, int episodeIndex, Long positionMs, float newSpeed) {
        Long lastTimestamp = this.lastTimestamp;
        Long lastPositionMs;
        if (lastTimestamp != null) {
            long elapsed = RangesKt.coerceAtLeast(now - lastTimestamp, 0);
            long credited;
            if ((lastPositionMs = this.lastPositionMs) == null || positionMs == null || this.lastEpisodeIndex != episodeIndex) {
                credited = 0;
            } else {
                long positionDelta = RangesKt.coerceAtLeast(positionMs - lastPositionMs, 0);
                float rate = this.speed;
                if (rate < 0.1f) {
                    rate = 0.1f;
                }
                credited = (long) (positionDelta / rate);
            }
            Long previous = totals.get(this.lastEpisodeIndex);
            totals.put(this.lastEpisodeIndex, Math.min(elapsed, credited) + (previous != null ? previous.longValue() : 0));
        }
        this.lastEpisodeIndex = episodeIndex;
        this.lastPositionMs = positionMs;
        this.speed = newSpeed;
        // Only a playing sample opens a new interval. The call after a paused sample credits
        // nothing.
        this.lastTimestamp = playing ? Long.valueOf(now) : null;
    }
}
