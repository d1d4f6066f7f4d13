package app.categories.search;

import java.util.Map;

import tv.dalneno.ui.WatchProgress;

/**
 * The subclass keeps the full Map type argument readable at runtime.
 */
public final class WatchProgressTypeToken extends N1.a<Map<String, ? extends WatchProgress.Entry>> {
}
