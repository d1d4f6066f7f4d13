/*
 * Callback whose kind picks the action. Kind 0 opens the detail for the given drama. Any other
 * kind takes a Boolean, clears the hero preview and, when the value is true, moves focus.
 */
package app.categories.search

import androidx.core.view.isVisible
import tv.dalneno.data.Drama
import tv.dalneno.ui.HomeActivity

class HomeActionHandler(private val kind: Int,
    private val activity: HomeActivity) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> activity.loadDetail(value as Drama)
            else -> {
                value as Boolean
                activity.heroPreview = null
                if (value) {
                    // Focus goes to the panel when it is showing, otherwise to the top of the
                    // rail.
                    if (activity.binding.panel.container.isVisible) {
                        activity.binding.panel.container.requestFocus()
                    } else {
                        activity.focusRail(toTop = true)
                    }
                }
            }
        }
    }
}
