/*
 * Tracks playback from periodic samples. Wall-clock time while playing adds up into watchedMs, and
 * forward moves of the playback position become position intervals, which are kept sorted and
 * merged. resetPosition sets the baseline without counting anything, while sample counts from the
 * previous sample and then moves the baseline. coverage sums the merged intervals, and ranges
 * exports them as two-element lists.
 */
package tv.dalneno.data;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class WatchLedger {
    private final List<Pair<Long, Long>> intervals = new ArrayList<>();
    private long watchedMs;
    private Long lastTime;
    private long lastPosition;
    private boolean playing;

    public final long getWatchedMs() {
        return this.watchedMs;
    }

    public final void resetPosition(long now, long positionMs, boolean isPlaying) {
        this.lastTime = now;
        this.lastPosition = positionMs;
        this.playing = isPlaying;
    }

    public final void sample(long now, long positionMs, boolean isPlaying) {
        Long lastTime = this.lastTime;
        // Time counts only if the previous sample was playing; before any baseline exists, the
        // first call only sets it.
        if (lastTime != null && this.playing) {
            this.watchedMs += RangesKt.coerceAtLeast(now - lastTime, 0L);
            // Seeking backwards or standing still adds no interval, though watchedMs still grows.
            if (positionMs > this.lastPosition) {
                this.intervals.add(new Pair<>(Long.valueOf(RangesKt.coerceAtLeast(this.lastPosition, 0L)), Long.valueOf(positionMs)));
                // Merge overlapping intervals, sorted by start
                List<Pair<Long, Long>> output = new ArrayList<>();
                for (Pair<Long, Long> interval : CollectionsKt.sortedWith(this.intervals, new Comparator<Pair<Long, Long>>() {
                            @Override
                            public final int compare(Pair<Long, Long> a, Pair<Long, Long> b) {
                                return ComparisonsKt.compareValues(a.getFirst(), b.getFirst());
                            }
                        })) {
                    Pair<Long, Long> last = output.isEmpty() ? null : output.get(output.size() - 1);
                    // Intervals that overlap or touch are joined. Example: 0–5000 and 3000–8000
                    // become 0–8000, and 0–5000 with 5000–7000 become 0–7000, but 0–5000 and
                    // 6000–7000 stay apart.
                    if (last == null || (interval.getFirst().longValue() > last.getSecond().longValue())) {
                        output.add(interval);
                    } else {
                        Long end = Long.valueOf(Math.max(last.getSecond().longValue(), interval.getSecond().longValue()));
                        output.set(CollectionsKt.getLastIndex(output), new Pair<>(last.getFirst(), end));
                    }
                }
                // The list is replaced in place after merging, so it stays sorted and
                // non-overlapping, which keeps coverage from counting any position twice.
                this.intervals.clear();
                this.intervals.addAll(output);
            }
        }
        // The baseline moves on every call, even when paused, so time spent paused is never
        // counted later.
        this.lastTime = Long.valueOf(now);
        this.lastPosition = positionMs;
        this.playing = isPlaying;
    }

    /**
     * Example: merged intervals 0–8000 and 10000–12000 give a coverage of 10000 ms.
     */
    public final long coverage() {
        long total = 0;
        for (Pair<Long, Long> interval : this.intervals) {
            total += interval.getSecond().longValue() - interval.getFirst().longValue();
        }
        return total;
    }

    public final List<List<Long>> ranges() {
        List<List<Long>> result = new ArrayList<>(this.intervals.size());
        for (Pair<Long, Long> interval : this.intervals) {
            result.add(CollectionsKt.listOf(new Long[]{interval.getFirst(), interval.getSecond()}));
        }
        return result;
    }
}
