package tv.dalneno.data;

import P1.d_2;

import T1.i_2;

import b2.l_2;

import i2.m_2;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class DramaRepositoryKt {
    // Keeps a successful result only if it matches the predicate, otherwise fails with NoSuchElementException
    static final <T> Object filter(Object result, l_2 predicate) {
        Object filtered;
        // An existing failure keeps its exception and never reaches the predicate.
        Throwable exceptionOrNull = d_2.a(result);
        if (exceptionOrNull == null) {
            if (((Boolean) predicate.invoke(result)).booleanValue()) {
                return result;
            }
            filtered = i_2.s(new NoSuchElementException());
            return filtered;
        }
        filtered = i_2.s(exceptionOrNull);
        return filtered;
    }

    /**
     * Follows the same order as preferredVideoUrl: the main URL first, then the alternatives. It
     * is true exactly when that method would pick a URL.
     */
    private static final boolean hasPlayableVideo(Episode episode) {
        if (!m_2.G0(episode.getVideoUrl())) {
            return true;
        }
        Iterable<String> urls = episode.getVideoUrls().values();
        // The empty check only skips the loop. An empty map still gives false.
        if (!(urls instanceof Collection) || !((Collection) urls).isEmpty()) {
            Iterator<String> it = urls.iterator();
            while (it.hasNext()) {
                if (!m_2.G0(it.next())) {
                    return true;
                }
            }
        }
        return false;
    }
}
