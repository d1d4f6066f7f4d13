package app.categories.search;

import android.view.ViewTreeObserver;

import androidx.lifecycle.o_2;
import androidx.lifecycle.w_2;

import app.coroutine.Intrinsics;

public final class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final w_2 owner;
    public final SidebarController controller;

    public WindowFocusListener(w_2 owner, SidebarController sidebarController) {
        this.owner = owner;
        this.controller = sidebarController;
    }

    @Override // android.view.ViewTreeObserver.OnWindowFocusChangeListener
    public final void onWindowFocusChanged(boolean z) {
        w_2 lifecycleOwner = this.owner;
        SidebarController sidebarController = this.controller;
        Intrinsics.checkNotNullParameter(lifecycleOwner, "$owner");
        Intrinsics.checkNotNullParameter(sidebarController, "this$0");
        // Losing window focus, or gaining it while the owner is still below RESUMED, cancels
        // pending callbacks. Bumping focusToken voids any posted FocusRunnable.
        if (!z || lifecycleOwner.o().d.compareTo(o_2.RESUMED) < 0) {
            sidebarController.clearPendingCallbacks();
            sidebarController.focusToken++;
            return;
        }
        sidebarController.onFocusChanged();
        return;
    }
}
