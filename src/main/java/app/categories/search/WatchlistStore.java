package app.categories.search;

import android.content.Context;

import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.Gson;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import tv.dalneno.data.Drama;

public abstract class WatchlistStore {
    public static final Gson gson = new Gson();
    public static final Type listType = new WatchlistTypeToken().getType();

    /**
     * Reads the stored watchlist from the "dalneno_watchlist" preferences. Returns the shared
     * empty list when nothing is stored or when parsing throws.
     */
    public static List<Drama> loadWatchlist(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Object json = context.getSharedPreferences("dalneno_watchlist", Context.MODE_PRIVATE).getString("items", null);
        List<Drama> empty = CollectionsKt.emptyList();

        if (json == null) {
            return empty;
        }

        try {
            json = (List) gson.fromJson((String) json, listType);
        } catch (Throwable error) {
            json = empty;
        }

        return (List) json;
    }
}
