/*
 * Deferred focus step. When run, it moves focus into the target RecyclerView, at the child
 * horizontally nearest the source bounds. It does this only if the view that was focused when the
 * step was posted still has focus, and the sidebar neither holds focus nor has a focus request
 * pending.
 */
package app.categories.search;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import tv.dalneno.ui.HomeActivity;

public final class FocusScrollRunnable implements Runnable {
    public final View focused;
    public final boolean fromTop;
    public final HomeActivity host;
    public final Rect sourceBounds;
    public final RecyclerView target;

    public FocusScrollRunnable(HomeActivity homeActivity, View focused, RecyclerView target, boolean fromTop, Rect sourceBounds) {
        this.host = homeActivity;
        this.focused = focused;
        this.target = target;
        this.fromTop = fromTop;
        this.sourceBounds = sourceBounds;
    }

    @Override // java.lang.Runnable
    public final void run() {
        HomeActivity homeActivity = this.host;
        Intrinsics.checkNotNullParameter(homeActivity, "this$0");
        View focused = this.focused;
        Intrinsics.checkNotNullParameter(focused, "$focused");
        RecyclerView target = this.target;
        Intrinsics.checkNotNullParameter(target, "$target");
        Rect sourceBounds = this.sourceBounds;
        Intrinsics.checkNotNullParameter(sourceBounds, "$sourceBounds");
        // If focus moved anywhere else after posting, the runnable does nothing, so a stale step
        // never takes focus.
        if (homeActivity.getCurrentFocus() == focused) {
            SidebarController sidebarController = homeActivity.rail;
            if (sidebarController == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rail");
                throw null;
            }
            // The sidebar takes priority: while it holds focus or has a request pending, the list
            // is left alone.
            if (sidebarController.hasFocusOrPending()) {
                return;
            }
            HomeActivity.focusNearestHorizontal(target, this.fromTop, sourceBounds);
        }
    }
}
