/*
 * Keeps the focused child of a vertical scroll view centred, which suits D-pad navigation where
 * focus moves one step at a time. Each focus change or on-screen request cancels and reposts one
 * shared SettleTask instead of scrolling at once, so a burst of requests collapses into a single
 * pending run. centerFocusedView measures the focused view and clamps the target to the scrollable
 * range.
 */
package tv.dalneno.ui;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import task.SettleTask;

public final class TvScrollView extends ScrollView {

    /**
     * One instance is reused for every post, which is what lets removeCallbacks drop an earlier
     * pending run.
     */
    public final SettleTask settleCenterTask = new SettleTask(18, this);

    public TvScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Static entry point that runs the centering pass on the given view.
     */
    public static void settle(TvScrollView view) {
        settleCenter(view);
    }

    private static final void settleCenter(
        TvScrollView scrollView
    ) {
        scrollView.centerFocusedView();
    }

    // Scrolls so the focused view sits in the vertical middle; the view 2131362007 resets to the top.
    private final void centerFocusedView() {
        View focused = findFocus();
        if (
            focused != null &&
            focused.getId() == 2131362007
        ) {
            scrollTo(
                0,
                0
            );
            return;
        }
        View toCenter = findFocus();
        if (toCenter == null) {
            return;
        }
        Rect rect = new Rect();
        toCenter.getDrawingRect(
            rect
        );
        offsetDescendantRectToMyCoords(
            toCenter,
            rect
        );
        // Example: a focused rect centred at 900 in a view 600 high gives 600. A 2000-high child
        // with no padding gives a range of 1400, so 600 stands. When the child is shorter than the
        // view the range is negative, becomes 0, and pins the target to the top.
        int targetY = rect.centerY() - (
            getHeight() / 2
        );
        View firstChild = getChildAt(
            0
        );
        int childHeight = firstChild != null ? firstChild.getHeight() : 0;
        int scrollRange = getPaddingBottom() + (getPaddingTop() + childHeight) - getHeight();
        int clampedTargetY = RangesKt.coerceIn(
            targetY, 0,
            scrollRange < 0 ? 0 : scrollRange
        );
        int delta = clampedTargetY - getScrollY();
        // Moves under 2 pixels are skipped, so a view that is already almost centred does not
        // jitter.
        if (Math.abs(delta) >= 2) {
            smoothScrollBy(
                0,
                delta
            );
        }
    }

    @Override
    public final void requestChildFocus(View child, View focused) {
        Intrinsics.checkNotNullParameter(child, "child");
        Intrinsics.checkNotNullParameter(focused, "focused");
        super.requestChildFocus(child, focused);
        SettleTask task = settleCenterTask;
        // Removing before posting leaves at most one queued run of the task.
        removeCallbacks(task);
        post(task);
    }

    @Override
    public final boolean requestChildRectangleOnScreen(
        View child,
        Rect rect,
        boolean immediate
    ) {
        Intrinsics.checkNotNullParameter(child, "child");
        Intrinsics.checkNotNullParameter(rect, "rectangle");
        SettleTask task = settleCenterTask;
        removeCallbacks(task);
        post(task);
        // Returning true without calling the superclass skips ScrollView's own scroll-into-view,
        // so only the posted task scrolls.
        return true;
    }
}
