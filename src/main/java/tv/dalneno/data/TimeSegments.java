/*
 * Date helpers in UTC. day formats a millisecond timestamp as a yyyy-MM-dd string. splitByUtcDay
 * cuts a short time span into consecutive pieces, each lying within a single UTC day.
 */
package tv.dalneno.data;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeSegments {
    public static final TimeSegments INSTANCE = new TimeSegments();

    private TimeSegments() {
    }

    public static final String day(long utcMs) {
        // A formatter is built on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared; the US locale keeps the output in ASCII digits.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String format = formatter.format(new Date(utcMs));
        Intrinsics.checkNotNullExpressionValue(format, "format(...)");
        return format;
    }

    // Splits the span at UTC day boundaries; spans longer than two minutes give no segments
    public static final List<Pair<Long, Long>> splitByUtcDay(long utcStartMs, long utcEndMs) {
        List<Pair<Long, Long>> segments = new ArrayList<>();
        // An end at or before the start also returns an empty list; a span of exactly 120000 ms is
        // still allowed.
        if (utcEndMs <= utcStartMs || utcEndMs - utcStartMs > 120000) {
            return CollectionsKt.emptyList();
        }
        long segmentEnd;
        for (long segmentStart = utcStartMs; segmentStart < utcEndMs; segmentStart = segmentEnd) {
            // Integer division rounds down to the start of the UTC day for non-negative times.
            // Example: start 86,340,000 and end 86,460,000 give two segments, 86,340,000 to
            // 86,400,000 and 86,400,000 to 86,460,000.
            long dayStart = (segmentStart / 86400000) * 86400000;
            segmentEnd = Math.min(utcEndMs, dayStart + 86400000);
            segments.add(new Pair<>(Long.valueOf(segmentStart), Long.valueOf(segmentEnd)));
        }
        return segments;
    }
}
