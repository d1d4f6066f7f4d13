package tv.dalneno.data

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Emits the cached value first (if any), then the refreshed value when it differs.
 * A failing refresh is swallowed when a cached value was already emitted.
 */
fun <T : Any> cachedContent(
    read: suspend () -> T?,
    refresh: suspend () -> T,
): Flow<T> = flow {
    val cached = try {
        read()
    } catch (error: CancellationException) {
        // Cancellation must propagate rather than count as a failed read.
        throw error
    } catch (error: Exception) {
        // A failed read is treated like an empty cache.
        null
    }
    if (cached != null) emit(cached)

    val fresh = try {
        refresh()
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        if (cached != null) return@flow
        throw error
    }
    // Compared with equals. With no cached value, fresh is always emitted.
    if (fresh != cached) emit(fresh)
}
