/*
 * Chooses the URL to play for an episode, taking its main video URL when that is not blank.
 */
package tv.dalneno.data;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ModelsKt {
    public static final String preferredVideoUrl(Episode episode) {
        Intrinsics.checkNotNullParameter(episode, "<this>");
        String videoUrl = episode.getVideoUrl();
        if (StringsKt.isBlank(videoUrl)) {
            // Fall back to the first non-blank alternative URL
            String fallback = null;
            // "First" follows the iteration order of the videoUrls map's values, so it depends on
            // the map type.
            for (String candidate : episode.getVideoUrls().values()) {
                if (!StringsKt.isBlank(candidate)) {
                    fallback = candidate;
                    break;
                }
            }
            // When no URL is usable the result is an empty string, not null.
            return fallback == null ? "" : fallback;
        }
        return videoUrl;
    }
}
