/*
 * Decides whether an episode has something to play: a non-blank main video URL, or else any
 * non-blank value among its alternative video URLs.
 */
package tv.dalneno.data;

import java.util.Collection;
import java.util.Iterator;

import kotlin.text.StringsKt;

public final class DramaRepositoryKt {
    private static final boolean hasPlayableVideo(Episode episode) {
        if (!StringsKt.isBlank(episode.getVideoUrl())) {
            return true;
        }
        Iterable<String> urls = episode.getVideoUrls().values();
        // An empty collection skips the scan and returns false; an iterable that is not a
        // Collection is always scanned.
        if (!(urls instanceof Collection) || !((Collection) urls).isEmpty()) {
            Iterator<String> it = urls.iterator();
            while (it.hasNext()) {
                if (!StringsKt.isBlank(it.next())) {
                    return true;
                }
            }
        }
        return false;
    }
}
