package app.ui

import android.animation.ValueAnimator
import android.view.View
import app.categories.search.SidebarController

/**
 * kind selects the target: 1 a View, anything else a SidebarController. The animator must
 * produce Float for 1 and Int otherwise, or the cast throws.
 */
class AnimationUpdateListener(@JvmField val kind: Int, @JvmField val target: Any) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            1 -> {
                (target as View).setScaleY(animation.animatedValue as Float)
            }
            else -> {
                (target as SidebarController).setWidth(animation.animatedValue as Int)
            }
        }
    }
}
