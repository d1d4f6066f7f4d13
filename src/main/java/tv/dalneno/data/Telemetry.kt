/*
 * Collects the properties shared by analytics events and links a content click to the drama that
 * is opened next. clicked stores the click's properties against the Activity found by unwrapping
 * the context, then emits click events. takeOrigin removes that entry and returns it only if it is
 * under ten seconds old and names the same drama; otherwise it returns a direct-placement map.
 * origins is a WeakHashMap, which is not thread-safe, so both methods that touch it are
 * synchronized on the object.
 */
package tv.dalneno.data

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.SystemClock
import tv.dalneno.ui.CategoriesActivity
import java.util.Locale
import java.util.WeakHashMap

/**
 * Builds the properties shared by every event and remembers the last content click per
 * activity, so it can be consumed once as the origin of the drama that is opened next.
 */
object Telemetry {
    @Volatile var enabled: Boolean = true
    @Volatile var screen: String = "unknown"
    /**
     * Generated once at object initialization, so it stays fixed for the life of the process.
     */
    val processId: String = java.util.UUID.randomUUID().toString()  // process_id
    /**
     * Weak keys let a destroyed activity's entry be collected; each value pairs the click's
     * elapsedRealtime with its properties.
     */
    private val origins = WeakHashMap<Activity, Pair<Long, Map<String, Any>>>()

    /**
     * Returns a fresh random UUID on every call, unlike processId.
     */
    fun id(): String = java.util.UUID.randomUUID().toString()

    fun common(context: Context?): Map<String, Any> {
        // Any exception here yields "unknown", while a null context or no active network leaves
        // caps null and yields "offline". Wi-Fi is tested first, so a network with several
        // transports reports the first match.
        val network = try {
            val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE)
                    as? android.net.ConnectivityManager
            val caps = cm?.getNetworkCapabilities(cm.activeNetwork)
            when {
                caps == null -> "offline"
                caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                else -> "other"
            }
        } catch (_: Throwable) { "unknown" }
        return mapOf(
            "screen" to screen, "process_id" to processId,
            "schema_version" to 2, "page_stay_version" to 1,
            "environment" to "production", "" to false,
            "os_version" to Build.VERSION.SDK_INT,
            "device_model" to Build.MODEL, "device_manufacturer" to Build.MANUFACTURER,
            "locale" to Locale.getDefault().toLanguageTag(),
            "country" to "unknown",
            "channel" to "unknown", "business_timezone" to "UTC",
            "network_type" to network)
    }

    @Synchronized
    fun clicked(context: Context, props: Map<String, Any>) {
        // Walks the ContextWrapper chain until it reaches an Activity; without one, nothing is
        // stored or emitted.
        val activity = generateSequence(context) {
            (it as? ContextWrapper)?.baseContext
        }.filterIsInstance<Activity>().firstOrNull() ?: return
        // A newer click in the same activity replaces the older entry.
        origins[activity] = SystemClock.elapsedRealtime() to props
        emit("content_click", props)
        // A click that carries a search_id also emits search_result_click with the same
        // properties.
        if (props["search_id"] != null) emit("search_result_click", props)
    }

    @Synchronized
    fun takeOrigin(context: Context, dramaId: Int): Map<String, Any> {
        // Only a context that is itself an Activity is looked up, with no unwrapping. The entry is
        // removed even when it is then rejected, so each origin is consumed at most once.
        val stored = (context as? Activity)?.let { origins.remove(it) }
        // Example: a click stored at 5000 ms and taken at 14000 ms for the same drama_id is
        // returned; taken at 15000 ms it is not, because 10000 is not below 10_000.
        if (stored != null && SystemClock.elapsedRealtime() - stored.first < 10_000L
                && stored.second["drama_id"] == dramaId) return stored.second
        return mapOf("source_screen" to screenOf(context), "placement" to "direct",
                "drama_id" to dramaId)
    }

    fun emit(name: String, props: Map<String, Any?> = emptyMap()) {
        // While enabled is false, events are dropped here.
        if (enabled) Analytics.track(name, props)
    }

    fun screenOf(context: Context): String {
        // Falls back to the given context when no Activity is found.
        val activity: Context = generateSequence(context) {
            (it as? ContextWrapper)?.baseContext
        }.filterIsInstance<Activity>().firstOrNull() ?: context
        // CategoriesActivity reports search when it was launched with open_keyboard set.
        if (activity is CategoriesActivity) {
            return if (activity.intent.getBooleanExtra("open_keyboard", false)) "search"
            else "categories"
        }
        // Uses the simple class name with Activity stripped, e.g. FeaturedActivity becomes
        // Featured and reports discover.
        return when (activity::class.java.simpleName.removeSuffix("Activity")) {
            "Home" -> "home"
            "Ranking" -> "ranking"
            "Featured" -> "discover"
            "Watchlist" -> "my_list"
            "Settings" -> "settings"
            "Upgrade" -> "upgrade"
            "Player" -> "player"
            else -> "unknown"
        }
    }
}
