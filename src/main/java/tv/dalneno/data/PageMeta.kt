package tv.dalneno.data

import H1.b_2

/**
 * The defaults describe one first page of 20 with no items: page 1 of lastPage 1.
 */
data class PageMeta(
    val page: Int = 1,
    @field:b_2("per_page") val perPage: Int = 20,
    val total: Int = 0,
    @field:b_2("last_page") val lastPage: Int = 1
)
