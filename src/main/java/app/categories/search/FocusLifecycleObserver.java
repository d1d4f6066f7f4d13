package app.categories.search;

import android.animation.ValueAnimator;
import android.view.ViewTreeObserver;

import androidx.lifecycle.e_2;
import androidx.lifecycle.w_2;

/**
 * Ties sidebar cleanup to the owner's lifecycle. Create, start and stop do nothing.
 */
public final class FocusLifecycleObserver implements e_2 {
    public final SidebarController controller;
    public final ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener;
    public final ViewTreeObserver.OnGlobalFocusChangeListener globalFocusListener;

    public FocusLifecycleObserver(SidebarController sidebarController, WindowFocusListener onWindowFocusChangeListener, GlobalFocusListener onGlobalFocusChangeListener) {
        this.controller = sidebarController;
        this.windowFocusListener = onWindowFocusChangeListener;
        this.globalFocusListener = onGlobalFocusChangeListener;
    }

    @Override // androidx.lifecycle.e_2
    public final void onCreate(w_2 owner) {
    }

    @Override // androidx.lifecycle.e_2
    public final void onDestroy(w_2 owner) {
        this.controller.clearPendingCallbacks();
        ValueAnimator valueAnimator = this.controller.widthAnimator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        this.controller.cancelSlide();
        // Listeners can only be removed from a live ViewTreeObserver. Calling remove on a dead one
        // throws IllegalStateException.
        if (this.controller.container.getViewTreeObserver().isAlive()) {
            this.controller.container.getViewTreeObserver().removeOnWindowFocusChangeListener(this.windowFocusListener);
            this.controller.container.getViewTreeObserver().removeOnGlobalFocusChangeListener(this.globalFocusListener);
        }
        // The observer removes itself so the lifecycle stops calling it after destroy.
        owner.o().b(this);
    }

    @Override // androidx.lifecycle.e_2
    public final void onPause(w_2 owner) {
        this.controller.cancelSlide();
        this.controller.clearPendingCallbacks();
        // The token bump voids focus runnables posted before the pause.
        this.controller.focusToken++;
    }

    @Override // androidx.lifecycle.e_2
    public final void onResume(w_2 owner) {
        // Clearing navigating lets focus requests and collapses happen again. Focus state is then
        // recomputed from scratch.
        this.controller.navigating = false;
        this.controller.clearPendingCallbacks();
        this.controller.focusToken++;
        this.controller.resetSiblingViews();
        this.controller.onFocusChanged();
    }

    @Override // androidx.lifecycle.e_2
    public final void onStart(w_2 owner) {
    }

    @Override // androidx.lifecycle.e_2
    public final void onStop(w_2 owner) {
    }
}
