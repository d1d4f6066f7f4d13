/*
 * Label reference; id, name and code default to 0 or empty strings.
 */
package tv.dalneno.data

data class LabelRef(
    val id: Int = 0,
    val name: String = "",
    val code: String = ""
)
