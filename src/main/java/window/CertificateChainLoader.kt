/*
 * Runs a deferred navigation step for a SidebarController. If the window has focus, the activity
 * is alive and the focused destination still equals the expected section, it opens the target
 * activity without an animation. In every other case it cancels navigating, expands the sidebar
 * and schedules selection of the current focus.
 */
package window

import app.categories.search.NavSection
import app.categories.search.SidebarController
import android.content.Intent

class CertificateChainLoader(
    val owner: Any,
    val expected: Any?,
    val target: Any?,
    val kind: Int
) : () -> Any? {
    override fun invoke(): Any? {
        val owner = owner as SidebarController
        if (owner.activity.hasWindowFocus() && !owner.activity.isFinishing && !owner.activity.isDestroyed) {
            val section = owner.getFocusedDestination()
            val expected = expected as NavSection
            // Focus moving elsewhere before this runs abandons the launch.
            if (section == expected) {
                owner.activity.startActivity(
                    Intent(owner.activity, target as Class<*>)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .putExtra("focus_rail", true)
                        .putExtra("open_keyboard", expected == NavSection.SEARCH)
                )
                owner.activity.overridePendingTransition(0, 0)
                return Unit
            }
        }
        owner.navigating = false
        owner.expand()
        owner.getFocusedDestination()?.let(owner::scheduleSelect)
        return Unit
    }
}
