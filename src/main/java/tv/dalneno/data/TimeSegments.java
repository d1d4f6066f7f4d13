package tv.dalneno.data;

import P1.b_2;

import Q1.q_2;

import T1.h_2;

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

    public final String day(long utcMs) {
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String format = formatter.format(new Date(utcMs));
        h_2.q(format, "format(...)");
        return format;
    }

    // Splits the span at UTC day boundaries; spans longer than two minutes give no segments
    public final List<b_2> utc(long utcStartMs, long utcEndMs) {
        List<b_2> segments = new ArrayList();
        // Reversed or zero-length spans also give no segments.
        if (utcEndMs <= utcStartMs || utcEndMs - utcStartMs > 120000) {
            return q_2.o;
        }
        long segmentEnd;
        for (long segmentStart = utcStartMs; segmentStart < utcEndMs; segmentStart = segmentEnd) {
            // For example, 86399000 to 86401000 gives [86399000, 86400000] and [86400000,
            // 86401000]. With the cap, there are never more than two segments.
            long dayStart = (segmentStart / 86400000) * 86400000;
            segmentEnd = Math.min(utcEndMs, dayStart + 86400000);
            segments.add(new b_2(Long.valueOf(segmentStart), Long.valueOf(segmentEnd)));
        }
        return segments;
    }
}
