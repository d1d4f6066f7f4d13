/*
 * Carries the List<? extends Drama> type so Gson parses watchlist JSON into Drama objects.
 */
package app.categories.search;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import tv.dalneno.data.Drama;

public final class WatchlistTypeToken extends TypeToken<List<? extends Drama>> {
}
