/*
 * Pairs an error code with its message; both default to empty strings.
 */
package tv.dalneno.data

data class ApiError(
    val code: String = "",
    val message: String = ""
)
