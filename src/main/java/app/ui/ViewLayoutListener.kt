package app.ui

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.categories.search.ProgressIndicator

/**
 * kind selects what target is cast to: 0 ControlsView, 1 ControlsLayoutManager, anything else
 * ProgressIndicator.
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
            0 -> {
                (target as ControlsView).also { holder ->
                    val sizeChanged =
                        right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop
                    // Only a size change matters; a pure move leaves the popup where it is.
                    if (sizeChanged) {
                        val popup = holder.popup
                        if (popup.isShowing) {
                            holder.reposition()
                            val offsetX = holder.width - popup.width
                            val margin = holder.offset
                            // Right-aligns the popup with the holder inset by the margin and
                            // places it above the view. Passing -1 keeps its current width and
                            // height.
                            popup.update(
                                view, offsetX - margin, -popup.height - margin, -1, -1
                            )
                        }
                    }
                }
            }
            1 -> {
                // Switches to the compact layout when the controls no longer fit.
                val manager = target as ControlsLayoutManager
                val newWidth = right - left
                val oldWidth = oldRight - oldLeft
                val container = manager.versionContainer
                val availableWidth = container.width - container.paddingLeft - container.paddingRight
                val availableHeight = container.height - container.paddingBottom - container.paddingTop
                val contentView = manager.content
                // Widths exclude the content's horizontal padding. Heights add vertical margins
                // and subtract vertical padding.
                val contentWidth = ControlsLayoutManager.measuredWidth(contentView) -
                        (if (contentView != null) {
                            contentView.paddingLeft + contentView.paddingRight
                        } else {
                            0
                        })
                val contentHeight = (if (contentView != null) {
                    contentView.height + contentView.layoutParams.let { params ->
                        if (params is ViewGroup.MarginLayoutParams) {
                            params.topMargin + params.bottomMargin
                        } else {
                            0
                        }
                    }
                } else {
                    0
                }) - (if (contentView != null) {
                            contentView.paddingTop + contentView.paddingBottom
                        } else {
                            0
                        })
                val measuredTitleWidth = ControlsLayoutManager.measuredWidth(manager.title)
                val measuredSubtitleWidth = ControlsLayoutManager.measuredWidth(manager.subtitle)
                val sizeView = manager.measuredSize
                val measuredHeightResult = if (sizeView != null) {
                    sizeView.height + sizeView.layoutParams.let { params ->
                        if (params is ViewGroup.MarginLayoutParams) {
                            params.topMargin + params.bottomMargin
                        } else {
                            0
                        }
                    }
                } else {
                    0
                }
                // Example: with 800 px available, content 500, and title 300 plus subtitle 250
                // (550), the width fits. The height must also exceed twice the size view's height
                // plus the content height, for instance 2*60+200=320.
                val isCompact = !(availableWidth > Math.max(contentWidth, measuredSubtitleWidth + measuredTitleWidth) &&
                        availableHeight > measuredHeightResult * 2 + contentHeight)
                // Posts only when the mode flips, so repeated layouts don't queue work. Posting
                // defers the change until after the current layout pass.
                if (manager.compact != isCompact) {
                    manager.compact = isCompact
                    view.post(LayoutTask(manager, 5))
                }
                // In full mode a width change also needs a follow-up pass even if the mode stayed
                // the same.
                if (!isCompact && newWidth != oldWidth) {
                    view.post(LayoutTask(manager, 6))
                }
            }
            else -> {
                // Fits a 16:9 frame into the new bounds and scales the label with it.
                val width = right - left
                val height = bottom - top
                (target as ProgressIndicator).also { widget ->
                    val frameCode = Math.min(width, (height * 16f / 9f).toInt())
                    val videoHeight = (frameCode * 9f / 16f).toInt()
                    val frameView = widget.root.findViewById<FrameLayout>(2131362024)
                    val previousParams = frameView.layoutParams as FrameLayout.LayoutParams
                    // Reassigning only on change avoids requesting another layout from inside this
                    // layout callback on every pass.
                    if (previousParams.width != frameCode || previousParams.height != videoHeight) {
                        previousParams.width = frameCode
                        previousParams.height = videoHeight
                        frameView.setLayoutParams(previousParams)
                    }
                    // Text size is 5.5% and the top margin 61% of the frame height. For 999 that
                    // gives about 54.9 px and 609. Unit 0 means pixels.
                    val videoWidth = videoHeight.toFloat()
                    val textSize = 0.055f * videoWidth
                    val textView = (widget.label)
                    textView.setTextSize(0, textSize)
                    val previousLayoutParams = textView.layoutParams as FrameLayout.LayoutParams
                    previousLayoutParams.topMargin = (videoWidth * 0.61f).toInt()
                    textView.setLayoutParams(previousLayoutParams)
                }
            }
        }
    }
}
