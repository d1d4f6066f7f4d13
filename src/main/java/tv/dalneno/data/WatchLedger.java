package tv.dalneno.data;

import P1.b_2;

import Q1.k_2;
import Q1.o_2;

import T1.h_2;

import com.bumptech.glide.c_2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Holds two measures: watchedMs is wall time spent playing, and the intervals are the distinct
 * positions covered.
 */
public final class WatchLedger {
    private final List<b_2> intervals = new ArrayList<>();
    private long watchedMs;
    private Long lastTime;
    private long lastPosition;
    private boolean playing;

    public final long getWatchedMs() {
        return this.watchedMs;
    }

    /**
     * Sets a baseline without counting anything, for use after seeks or at startup.
     */
    public final void resetPosition(long now, long positionMs, boolean isPlaying) {
        this.lastTime = now;
        this.lastPosition = positionMs;
        this.playing = isPlaying;
    }

    public final void sample(long now, long positionMs, boolean isPlaying) {
        Long lastTime = this.lastTime;
        // Time counts only if the previous sample was playing, so a paused span adds nothing.
        if (lastTime != null && this.playing) {
            long pos = this.watchedMs;
            this.watchedMs = pos + h_2.v(now - lastTime, 0L);
            // Backward or unchanged positions add no interval. They only move the baseline.
            if (positionMs > this.lastPosition) {
                this.intervals.add(new b_2(Long.valueOf(h_2.v(this.lastPosition, 0L)), Long.valueOf(positionMs)));
                // Merge overlapping intervals, sorted by start
                List<b_2> output = new ArrayList<>();
                for (b_2 interval : (List<b_2>) o_2.v0(this.intervals, new Comparator() {
                            @Override
                            public final int compare(Object a, Object b) {
                                return c_2.p((Long) ((b_2) a).o, (Long) ((b_2) b).o);
                            }
                        })) {
                    b_2 last = output.isEmpty() ? null : output.get(output.size() - 1);
                    // Intervals that touch are merged. For example, [0, 5000] and [5000, 8000]
                    // become [0, 8000].
                    if (last == null || (((Number) interval.o).longValue() > ((Number) last.p).longValue())) {
                        output.add(interval);
                    } else {
                        Long end = Long.valueOf(Math.max(((Number) last.p).longValue(), ((Number) interval.p).longValue()));
                        output.set(c_2.G(output), new b_2(last.o, end));
                    }
                }
                this.intervals.clear();
                this.intervals.addAll(output);
            }
        }
        this.lastTime = Long.valueOf(now);
        this.lastPosition = positionMs;
        this.playing = isPlaying;
    }

    /**
     * This is the sum of the merged lengths, so replayed positions are counted once.
     */
    public final long coverage() {
        long total = 0;
        for (b_2 interval : this.intervals) {
            total += ((Number) interval.p).longValue() - ((Number) interval.o).longValue();
        }
        return total;
    }

    /**
     * Returns one [start, end] list per merged interval, sorted by start.
     */
    public final List<List<Long>> ranges() {
        List<List<Long>> result = new ArrayList<>(k_2.j0(this.intervals));
        for (b_2 interval : this.intervals) {
            result.add(c_2.R(new Long[]{(Long) interval.o, (Long) interval.p}));
        }
        return result;
    }
}
