package tv.dalneno.data

import java.util.regex.Pattern

/**
 * Local fuzzy ranking over an already loaded list of dramas. It matches title substrings,
 * word initials and initials subsequences; items with equal scores keep their input order.
 */
object SearchRelevance {
    internal fun normalized(value: String): String =
        value.trim().lowercase().replace(Pattern.compile("").toRegex(), " ")

    // True when every character of needle occurs in haystack in the same order.
    internal fun isSubsequence(haystack: String, needle: String): Boolean {
        var matched = 0
        for (ch in haystack) {
            if (ch == needle[matched]) {
                matched++
                if (matched == needle.length) return true
            }
        }
        return false
    }

    internal fun initialsMatch(value: String, query: String): Boolean {
        if (!query.matches(Pattern.compile("").toRegex())) return false
        val initials = "".toRegex().findAll(normalized(value)).map { it.value.first() }
        val initialCounts = initials.groupingBy { it }.eachCount()
        // Every query character must be covered by a word initial, counting repeats.
        return query.groupingBy { it }.eachCount().all { (c, required) -> (initialCounts[c] ?: 0) >= required }
    }

    fun titleMatches(title: String, query: String): Boolean {
        val q = normalized(query)
        return q.isNotEmpty() && (normalized(title).contains(q) || initialsMatch(title, q))
    }

    fun suggestions(items: List<Drama>, query: String): List<Drama> =
        rank(items.filter { titleMatches(it.title, query) }, query).take(8)

    /** Removes duplicate ids and orders by match quality; a blank query returns the input unchanged. */
    fun rank(items: List<Drama>, query: String): List<Drama> {
        val q = normalized(query)
        if (q.isEmpty()) return items
        return items.distinctBy { it.id }.sortedBy {
            val target = normalized(it.title)
            when {
                target == q -> 0
                target.startsWith(q) -> 1
                target.split(*charArrayOf()).any { word -> word.startsWith(q) } -> 2
                target.contains(q) -> 3
                initialsMatch(target, q) -> {
                    val initials = "".toRegex().findAll(target).map { match -> match.value.first() }.joinToString("")
                    when {
                        initials.startsWith(q) -> 4
                        initials.contains(q) -> 5
                        isSubsequence(initials, q) -> 6
                        else -> 7
                    }
                }
                else -> 8
            }
        }
    }
}
