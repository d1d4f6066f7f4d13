/*
 * Acts as one callback for two screens. Depending on kind, it either edits the categories screen's
 * search query from on-screen keyboard keys or hands a clicked drama to the ranking screen. The
 * activity is held as Any and cast in each branch, so kind must match both the activity and the
 * argument type, or the casts throw.
 */
package app.categories.search

import tv.dalneno.data.Drama
import tv.dalneno.ui.CategoriesActivity
import tv.dalneno.ui.RankingActivity

class ActivityCallbackAdapter(
    private val kind: Int,
    private val activity: Any,
) : (Any?) -> Unit {
    // Kind 0 forwards keyboard keys to the categories screen; other kinds play a drama on the ranking screen
    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> onKey(arg as KeyboardKey)
            else -> onClick(arg as Drama)
        }
    }

    fun onKey(key: KeyboardKey) {
        val activity = activity as CategoriesActivity
        val builder = activity.queryBuilder

        when (key.action) {
            KeyAction.INPUT -> {
                // The query is capped at 60 characters, and a key pressed at the cap is dropped
                // without running a search.
                if (builder.length >= 60) return
                builder.append(key.value)
            }
            KeyAction.SPACE -> {
                if (builder.isEmpty()) return
                // Spaces never lead the query or repeat. For example, "ab " plus SPACE leaves the
                // query unchanged.
                if (builder[builder.length - 1] == ' ' || builder.length >= 60) return
                builder.append(' ')
            }
            KeyAction.BACKSPACE -> {
                if (builder.isEmpty()) return
                builder.deleteCharAt(builder.length - 1)
            }
            KeyAction.CLEAR -> {
                if (builder.isEmpty()) return
                builder.setLength(0)
            }
        }
        // The early returns above skip this step, so the hint refresh and the search run only
        // after an accepted edit.
        activity.updateQueryHint()
        activity.runSearch()
    }

    fun onClick(drama: Drama) {
        (activity as RankingActivity).openDrama(drama)
    }
}
