package app.categories.search;

import java.util.List;

import tv.dalneno.data.Drama;
import types.TypeCapture;

/**
 * Captures the generic type List<? extends Drama> so JSON parsing can build a typed list.
 */
public final class WatchlistTypeToken extends TypeCapture<List<? extends Drama>> {
}
