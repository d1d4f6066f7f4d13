package tv.dalneno.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.categories.search.TagViews;

/**
 * Row layout that pins the focused child to the start edge: when a child asks to be
 * brought on screen, the row scrolls horizontally until the child's left edge lines up
 * with the parent's left padding.
 */
public final class PinnedRowLayoutManager extends LinearLayoutManager {
    public PinnedRowLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    @Override
    public final boolean requestChildRectangleOnScreen(
            RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        // Distance to scroll so the child's left edge meets the left padding. A child at left 120
        // with padding 48 gives 72, and a negative value scrolls the row back.
        int offset = child.getLeft() - parent.getPaddingLeft();
        // The child is already aligned, so returning false reports that nothing was scrolled.
        if (offset == 0) return false;

        // Stop any fling that is still running before scrolling to the new position.
        parent.stopScroll();
        if (immediate) {
            parent.scrollBy(offset, 0);
        } else {
            parent.smoothScrollBy(offset, 0, TagViews.decelerateInterpolator, 240);
        }
        return true;
    }
}
