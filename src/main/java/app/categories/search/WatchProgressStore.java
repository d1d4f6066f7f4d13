/*
 * Stores per-drama viewing progress in shared preferences as one Gson JSON map keyed by the drama
 * id as a string. save rereads that map through load, merges one update into the drama's existing
 * Entry and writes the whole map back. loadContinueWatching reads the same map and picks entries
 * to resume.
 */
package app.categories.search;

import android.content.Context;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import recycler.OrderComparator;
import tv.dalneno.ui.WatchProgress.Entry;

public final class WatchProgressStore {
    public static final Gson gson = new Gson();
    /**
     * Built once from a TypeToken, so Gson parses values into the declared generic map type rather
     * than into raw maps.
     */
    public static final Type entryMapType = new WatchProgressTypeToken().getType();

    /**
     * Reads the saved progress map from the "dalneno_progress" preferences. The shared empty map
     * is returned when nothing is stored, when parsing throws, or when parsing yields null. save
     * copies the result into a LinkedHashMap before changing it.
     */
    public static Map<String, Entry> load(Context context) {
        Object parsed;
        String json = context.getSharedPreferences("dalneno_progress", Context.MODE_PRIVATE).getString("entries", null);
        Map<String, Entry> emptyEntries = MapsKt.emptyMap();
        if (json == null) {
            return emptyEntries;
        }
        try {
            parsed = (Map) gson.fromJson(json, entryMapType);
        } catch (Throwable th) {
            parsed = null;
        }
        Map parsedMap = (Map) parsed;
        return parsedMap == null ? emptyEntries : parsedMap;
    }

    /**
     * Merges one playback report into the stored entry for dramaId. Nothing is written when
     * dramaId or episodeNumber is 0 or less.
     */
    public static void save(
            Context context,
            int dramaId,
            String title,
            String newCoverUrl,
            String newGenre,
            int episodeNumber,
            int totalEpisodes,
            int completedEpisode,
            String episodeId,
            long positionMs,
            long watchedMs,
            boolean completed,
            boolean eligible,
            int defaults) {
        int floor = 0;
        // Bits of defaults replace arguments with fixed values: 128 makes completedEpisode 0, 512
        // makes positionMs 0 and 4096 makes eligible false.
        int completedValue = (defaults & 128) == 0 ? completedEpisode : 0;
        long positionValue = (defaults & 512) == 0 ? positionMs : 0L;
        boolean forceEligible = (defaults & 4096) == 0 && eligible;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(title, "title");

        if (dramaId > 0) {
            if (episodeNumber <= 0) {
                return;
            }
            Map entries = load(context);
            LinkedHashMap mutableMap = new LinkedHashMap(entries);
            Entry entry = (Entry) mutableMap.get(String.valueOf(dramaId));
            String key = String.valueOf(dramaId);
            // A blank title keeps the stored one, or becomes empty for a new entry. A null cover
            // or genre likewise keeps the stored value.
            if (StringsKt.isBlank(title)) {
                title = entry != null ? entry.getTitle() : null;
                if (title == null) {
                    title = "";
                }
            }
            String coverUrl = newCoverUrl == null ? (entry != null ? entry.getCoverUrl() : null) : newCoverUrl;
            String genre = newGenre == null ? (entry != null ? entry.getGenre() : null) : newGenre;
            // Episode, total and completed counts never go down: with episode 5 stored, a report
            // of episode 3 keeps 5.
            int maxEpisode = Math.max(episodeNumber, entry != null ? entry.getEpisodeNumber() : 0);
            int maxTotal = Math.max(totalEpisodes, entry != null ? entry.getTotalEpisodes() : 0);
            int maxCompleted = Math.max(completedValue, entry != null ? entry.getCompletedEpisode() : 0);
            long now = System.currentTimeMillis();

            // A report with an episodeId sets version 1 and replaces the recent episode, its
            // number, position and completion. Without one, all five values are copied from the
            // stored entry.
            int progressVersion = episodeId != null ? 1 : (entry != null ? entry.getProgressVersion() : 0);
            String recEp = episodeId == null ? (entry != null ? entry.getRecentEpisodeId() : null) : episodeId;

            int recEpNum = episodeNumber;
            if (episodeId == null) {
                recEpNum = entry != null ? entry.getRecentEpisodeNumber() : 0;
            }

            long recPos = episodeId != null ? RangesKt.coerceAtLeast(positionValue, floor) : (entry != null ? entry.getRecentPositionMs() : 0L);
            boolean recDone = episodeId != null ? completed : (entry != null && entry.getRecentCompleted());

            long storedWatchMs = entry != null ? entry.getActiveWatchMs() : 0L;
            // Active watch time accumulates, so 25000 ms stored plus 6000 ms reported gives 31000
            // ms. Negative reports add nothing.
            long activeAdd = storedWatchMs + RangesKt.coerceAtLeast(watchedMs, floor);

            // Eligible once flagged before, forced by the caller, or watched for at least 30 seconds
            eligible = (entry != null && entry.getEligible()) || forceEligible;
            if (!eligible) {
                long prev = entry != null ? entry.getActiveWatchMs() : 0L;
                // Continuing the example, 31000 ms reaches the 30000 ms threshold, so the entry
                // becomes eligible and stays so on later saves.
                eligible = prev + RangesKt.coerceAtLeast(watchedMs, floor) >= 30000;
            }

            Entry updatedEntry = new Entry(
                    dramaId, title, coverUrl, genre,
                    maxEpisode, maxTotal, maxCompleted, now,
                    progressVersion, recEp, recEpNum, recPos, recDone,
                    activeAdd, eligible
            );
            mutableMap.put(key, updatedEntry);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a load right after sees the new map.
            context.getSharedPreferences("dalneno_progress", Context.MODE_PRIVATE)
                    .edit()
                    .putString("entries", gson.toJson(mutableMap))
                    .apply();

        }
    }

    public static List<Entry> loadContinueWatching(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Collection values = load(context).values();
        ArrayList continueWatching = new ArrayList();
        for (Object next : values) {
            Entry entry = (Entry) next;
            // Only unfinished entries that have passed the eligibility rule are offered for
            // resuming.
            if (!entry.getFinished() && entry.getEligible()) {
                continueWatching.add(next);
            }
        }
        // Ordering is left to OrderComparator with argument 10. The result is a new sorted list,
        // not the stored map's order.
        return CollectionsKt.sortedWith(continueWatching, new OrderComparator(10));
    }
}
