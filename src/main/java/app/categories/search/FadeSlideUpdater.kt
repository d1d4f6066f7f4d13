/*
 * Moves several views together from each view's own starting alpha and translationY to shared end
 * values, interpolating linearly by the animator's value.
 */
package app.categories.search

import android.animation.ValueAnimator
import android.view.View

class FadeSlideUpdater(
    private val starts: List<Triple<View, Number, Number>>,
    private val alphaEnd: Float,
    private val translationEnd: Float,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Float values, or this cast throws.
        val value = animation.animatedValue as Float
        for ((view, alphaStart, translateStart) in starts) {
            // For example, alpha start 0, end 1 and value 0.25 give alpha 0.25.
            view.alpha = alphaStart.toFloat() + (alphaEnd - alphaStart.toFloat()) * value
            view.translationY = translateStart.toFloat() + (translationEnd - translateStart.toFloat()) * value
        }
    }
}
