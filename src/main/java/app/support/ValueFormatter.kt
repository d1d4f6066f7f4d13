package app.support

// Compares the low three bits of the value.
fun matchesState(held: Int, isStateOnly: Boolean): Boolean =
    (held and 7) == 4 || (isStateOnly && (held and 7) == 3)

/**
 * The hash is written in decimal, so ("a", -5, "b") gives "a-5b".
 */
fun formatComponentName(prefix: String, hash: Int, suffix: String): String =
    prefix + hash + suffix

fun buildLogMessage(prefix: String, rating: Int): String = prefix + rating
