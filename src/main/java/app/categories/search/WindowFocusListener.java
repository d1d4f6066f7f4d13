/*
 * Window focus listener that re-applies sidebar focus only when the window gains focus while the
 * owner is at least RESUMED.
 */
package app.categories.search;

import android.view.ViewTreeObserver;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import kotlin.jvm.internal.Intrinsics;

public final class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final LifecycleOwner owner;
    public final SidebarController controller;

    public WindowFocusListener(LifecycleOwner owner, SidebarController sidebarController) {
        this.owner = owner;
        this.controller = sidebarController;
    }

    @Override // android.view.ViewTreeObserver.OnWindowFocusChangeListener
    public final void onWindowFocusChanged(boolean hasFocus) {
        LifecycleOwner lifecycleOwner = this.owner;
        SidebarController sidebarController = this.controller;
        Intrinsics.checkNotNullParameter(lifecycleOwner, "$owner");
        Intrinsics.checkNotNullParameter(sidebarController, "this$0");
        // Losing focus, or gaining it below RESUMED, clears pending callbacks and bumps focusToken
        // instead. For example, gaining focus while STARTED compares below RESUMED and takes this
        // path, so queued FocusRunnables lapse.
        if (!hasFocus || lifecycleOwner.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) < 0) {
            sidebarController.clearPendingCallbacks();
            sidebarController.focusToken++;
            return;
        }
        sidebarController.onFocusChanged();
        return;
    }
}
