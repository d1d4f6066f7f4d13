package app.categories.search;

import android.content.Context;

import java.lang.reflect.Type;
import java.util.List;

import app.coroutine.Checks;
import app.coroutine.Failures;
import collections.BlankList;
import json.JsonCodec;
import outcome.FailedResult;

public abstract class WatchlistStore {
    public static final JsonCodec gson = new JsonCodec();
    public static final Type listType = new WatchlistTypeToken().getType();

    /**
     * Reads the stored watchlist from the "dalneno_watchlist" preferences. Returns the shared
     * empty list when nothing is stored or when parsing throws.
     */
    public static List loadWatchlist(Context context) {
        Checks.checkParam(context, "context");
        Object json = context.getSharedPreferences("dalneno_watchlist", 0).getString("items", null);
        BlankList empty = BlankList.INSTANCE;

        if (json == null) {
            return empty;
        }

        try {
            json = (List) gson.fromJson((String) json, listType);
        } catch (Throwable th) {
            json = Failures.create(th);
        }

        if (json instanceof FailedResult) {
            json = empty;
        }

        return (List) json;
    }
}
