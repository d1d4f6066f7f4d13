/*
 * Serves a cached string per key until it expires and makes concurrent callers for one key share a
 * single fetch; a mutex guards both maps, and the fetch retakes it to store its result and evict
 * least recently used entries.
 */
package tv.dalneno.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class RequestCache(
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    private val clock: () -> Long = { System.nanoTime() / 1_000_000 },
    private val capacity: Int = 64
) {
    data class Entry(val body: String, val expiresAt: Long)

    private val mutex = Mutex()
    // Access-ordered, so the first key is the least recently used one
    private val values = LinkedHashMap<String, Entry>(16, 0.75f, true)
    private val pending = mutableMapOf<String, Deferred<String>>()

    suspend fun get(key: String, ttlMs: Long, forceRefresh: Boolean = false, fetch: suspend () -> String): String {
        val job = mutex.withLock {
            // Returning here exits get; expired entries linger until overwritten or evicted.
            values[key]?.takeIf { !forceRefresh && it.expiresAt > clock() }?.let { return it.body }
            // The lazy job starts only at the first await, after the lock is released.
            pending[key] ?: scope.async(start = CoroutineStart.LAZY) {
                try {
                    fetch().also { body -> mutex.withLock {
                        values[key]=Entry(body,clock()+ttlMs)
                        while(values.size>capacity){ values.remove(values.keys.first()) }
                    } }
                } finally { mutex.withLock { pending.remove(key) } }
            }.also { pending[key] = it }
        }
        /**
         * A failed fetch rethrows to every waiter, and pending is cleared so the next call
         * retries.
         */
        return job.await()
    }
}
