/*
 * Serves as the fold step for CombinedContext: JOIN builds the comma-separated text for toString,
 * and COMBINE adds one element to the accumulated context during plus; kind 0 selects JOIN and any
 * other value COMBINE.
 */
package app.coroutine

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class ContextFolder(@JvmField val kind: Int) : Function2<Any, Any, Any> {
    override fun invoke(first: Any, second: Any): Any {
        when (kind) {
            0 -> {
                val result = first as String
                val element = second as CoroutineContext.Element
                // The first element gets no separator, so A then B gives "A, B".
                if (result.length == 0) return element.toString()
                return result + ", " + element
            }
            else -> {
                // Adds the element to the context, keeping any ContinuationInterceptor outermost.
                val acc = first as CoroutineContext
                val element = second as CoroutineContext.Element
                // Removing the same key first means the new element replaces an older one rather
                // than sitting beside it.
                val removed = acc.minusKey(element.key)
                var combined: CoroutineContext = element
                if (removed !== EmptyCoroutineContext) {
                    val interceptor = removed.get(ContinuationInterceptor.Key)
                    if (interceptor == null) {
                        combined = CombinedContext(element, removed)
                    } else {
                        val rest = removed.minusKey(ContinuationInterceptor.Key)
                        if (rest === EmptyCoroutineContext) {
                            combined = CombinedContext(interceptor, combined)
                        } else {
                            combined = CombinedContext(interceptor, CombinedContext(element, rest))
                        }
                    }
                }
                return combined
            }
        }
    }

    companion object {
        @JvmField
        val JOIN: ContextFolder = ContextFolder(0)

        @JvmField
        val COMBINE: ContextFolder = ContextFolder(1)
    }
}
