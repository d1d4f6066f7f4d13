/*
 * Wraps an API response in a success flag, an optional payload, paging metadata and an error.
 */
package tv.dalneno.data

data class ApiEnvelope<T>(
    val success: Boolean = false,
    val data: T? = null,
    val meta: PageMeta? = null,
    val error: ApiError? = null
)
