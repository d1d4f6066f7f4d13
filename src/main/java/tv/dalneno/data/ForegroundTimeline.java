/*
 * Counts visible activities and measures time in the foreground. start raises the count and sets
 * the anchor on the zero-to-one step, sample returns the time since the anchor and moves it
 * forward, and stop samples only when the last visible one leaves.
 */
package tv.dalneno.data;

import kotlin.ranges.RangesKt;

public final class ForegroundTimeline {
    private int visible;
    private long anchor;

    public final int getVisible() {
        return this.visible;
    }

    public final boolean start(long now) {
        boolean becameVisible = true;
        if (this.visible != 0) {
            becameVisible = false;
        }
        if (becameVisible) {
            this.anchor = now;
        }
        this.visible++;
        return becameVisible;
    }

    public final long stop(long now) {
        if (this.visible == 0) {
            return 0L;
        }
        // Example: anchor 1000, visible 1, stop(4000) returns 3000; with visible 2 it returns 0
        // and only decrements.
        long sampled = this.visible == 1 ? sample(now) : 0L;
        this.visible--;
        return sampled;
    }

    public final long sample(long now) {
        if (this.visible == 0) {
            return 0L;
        }
        // A clock that moved backwards yields 0, not a negative duration.
        long elapsed = RangesKt.coerceAtLeast(now - this.anchor, 0L);
        this.anchor = now;
        return elapsed;
    }
}
