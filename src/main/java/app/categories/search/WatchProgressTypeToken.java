/*
 * Captures Map<String, WatchProgress.Entry> as a runtime type for Gson deserialization.
 */
package app.categories.search;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import tv.dalneno.ui.WatchProgress;

public final class WatchProgressTypeToken extends TypeToken<Map<String, ? extends WatchProgress.Entry>> {
}
