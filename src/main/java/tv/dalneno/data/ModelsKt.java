package tv.dalneno.data;

import T1.h_2;

import i2.m_2;

public final class ModelsKt {
    /**
     * Never returns null. When no URL passes the check, the result is the empty string.
     */
    public static final String preferredVideoUrl(Episode episode) {
        h_2.r(episode, "<this>");
        String videoUrl = episode.getVideoUrl();
        if (m_2.G0(videoUrl)) {
            // Fall back to the first non-blank alternative URL
            String fallback = null;
            // Alternatives are tried in the order the map's values() gives them.
            for (String candidate : episode.getVideoUrls().values()) {
                if (!m_2.G0(candidate)) {
                    fallback = candidate;
                    break;
                }
            }
            return fallback == null ? "" : fallback;
        }
        return videoUrl;
    }
}
