package app.ui

import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import app.categories.search.ProgressIndicator

/**
 * Kind 2: target is a ProgressIndicator.
 */
class ViewLayoutListener(@JvmField val kind: Int, @JvmField val target: Any) :
    View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        when (kind) {
            else -> {
                // Fits a 16:9 frame into the new bounds and scales the label with it.
                val width = right - left
                val height = bottom - top
                (target as ProgressIndicator).also { widget ->
                    val frameWidth = Math.min(width, (height * 16f / 9f).toInt())
                    val videoHeight = (frameWidth * 9f / 16f).toInt()
                    val frameView = widget.root.findViewById<FrameLayout>(2131362024)
                    val previousParams = frameView.layoutParams as FrameLayout.LayoutParams
                    // Reassigning only on change avoids requesting another layout from inside this
                    // layout callback on every pass.
                    if (previousParams.width != frameWidth || previousParams.height != videoHeight) {
                        previousParams.width = frameWidth
                        previousParams.height = videoHeight
                        frameView.setLayoutParams(previousParams)
                    }
                    // Text size is 5.5% and the top margin 61% of the frame height. For 999 that
                    // gives about 54.9 px and 609.
                    val frameHeight = videoHeight.toFloat()
                    val textSize = 0.055f * frameHeight
                    val textView = widget.label
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                    val previousLayoutParams = textView.layoutParams as FrameLayout.LayoutParams
                    // The label too is reassigned only on change, or each layout would request the next.
                    val topMargin = (frameHeight * 0.61f).toInt()
                    if (previousLayoutParams.topMargin != topMargin) {
                        previousLayoutParams.topMargin = topMargin
                        textView.setLayoutParams(previousLayoutParams)
                    }
                }
            }
        }
    }
}
