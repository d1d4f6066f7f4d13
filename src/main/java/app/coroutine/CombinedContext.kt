/*
 * Holds a coroutine context as a chain of nodes, each pairing its newest element with everything
 * added before it in left, down to a single element at the tail. Lookups run from the newest node
 * toward the tail, fold runs tail first, and adding goes through ContextFolder.COMBINE, which
 * replaces any element of the same key.
 */
package app.coroutine

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class CombinedContext(
    @JvmField val element: CoroutineContext.Element,
    @JvmField val left: CoroutineContext
) : CoroutineContext, Serializable {
    override fun <R> fold(initial: R, operation: Function2<R, CoroutineContext.Element, R>): R {
        // Tail first, so a chain built from A then B folds as operation(operation(initial, A), B).
        val leftResult = left.fold(initial, operation)
        return operation.invoke(leftResult, element)
    }

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var current: CombinedContext = this
        // The first match from the newest end wins; the tail that is not a node answers last.
        while (true) {
            val found = current.element.get(key)
            if (found != null) return found
            val next = current.left
            if (next !is CombinedContext) return next.get(key)
            current = next
        }
    }

    override fun hashCode(): Int {
        return left.hashCode() + element.hashCode()
    }

    // Equal when both chains have the same length and every element of this one is found in the other.
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other is CombinedContext) {
                // Both counters start at 2 because the innermost node holds two elements; a chain
                // C, B, A ends at 3.
                var count = 2
                var depth = 2
                var current: CombinedContext? = other
                while (true) {
                    val next = current!!.left
                    current = if (next is CombinedContext) next else null
                    if (current == null) break
                    depth++
                }
                var walker: CombinedContext? = this
                while (true) {
                    val next = walker!!.left
                    walker = if (next is CombinedContext) next else null
                    if (walker == null) {
                        if (depth != count) return false
                        var node: CombinedContext = this
                        while (true) {
                            val nodeElement = node.element
                            // Matching by key lookup in other makes element order irrelevant once
                            // lengths agree.
                            if (other[nodeElement.key] != nodeElement) return false
                            val rest = node.left
                            if (rest !is CombinedContext) {
                                val finalElement = rest as CoroutineContext.Element
                                return other[finalElement.key] == finalElement
                            }
                            node = rest
                        }
                    }
                    count++
                }
            } else {
                return false
            }
        }
        return true
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        val found = element.get(key)
        val leftContext = left
        if (found != null) {
            return leftContext
        }
        val removed = leftContext.minusKey(key)
        // Returning this when nothing was removed lets the parent's === check keep its own node
        // too; an emptied left collapses to the bare element, so no node ends in an empty context.
        return when {
            removed === leftContext -> this
            removed === EmptyCoroutineContext -> element
            else -> CombinedContext(element, removed)
        }
    }

    override fun plus(context: CoroutineContext): CoroutineContext {
        if (context === EmptyCoroutineContext) return this
        // Each element of context is folded in oldest first.
        return context.fold<Any>(this, ContextFolder.COMBINE) as CoroutineContext
    }

    override fun toString(): String {
        return "[" + (fold<Any>("", ContextFolder.JOIN) as String) + "]"
    }
}
