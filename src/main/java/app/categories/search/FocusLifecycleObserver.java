/*
 * Ties SidebarController cleanup to the lifecycle owner. Pausing cancels slides and invalidates
 * scheduled focus, and resuming resets state and re-applies focus. Destroying stops animations,
 * removes the two view-tree listeners and unregisters the observer itself.
 */
package app.categories.search;

import android.animation.ValueAnimator;
import android.view.ViewTreeObserver;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class FocusLifecycleObserver implements DefaultLifecycleObserver {
    public final SidebarController controller;
    public final ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener;
    public final ViewTreeObserver.OnGlobalFocusChangeListener globalFocusListener;

    public FocusLifecycleObserver(SidebarController sidebarController, ViewTreeObserver.OnWindowFocusChangeListener onWindowFocusChangeListener, ViewTreeObserver.OnGlobalFocusChangeListener onGlobalFocusChangeListener) {
        this.controller = sidebarController;
        this.windowFocusListener = onWindowFocusChangeListener;
        this.globalFocusListener = onGlobalFocusChangeListener;
    }

    @Override
    public final void onCreate(LifecycleOwner owner) {
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        this.controller.clearPendingCallbacks();
        ValueAnimator valueAnimator = this.controller.widthAnimator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        this.controller.cancelSlide();
        // Removing listeners from a ViewTreeObserver that is no longer alive throws
        // IllegalStateException, hence the check.
        if (this.controller.container.getViewTreeObserver().isAlive()) {
            this.controller.container.getViewTreeObserver().removeOnWindowFocusChangeListener(this.windowFocusListener);
            this.controller.container.getViewTreeObserver().removeOnGlobalFocusChangeListener(this.globalFocusListener);
        }
        // Unregistering last means a destroyed owner keeps no reference to this observer.
        owner.getLifecycle().removeObserver(this);
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
        this.controller.cancelSlide();
        this.controller.clearPendingCallbacks();
        // Bumping focusToken makes any FocusRunnable created before the pause fail its token check
        // and do nothing.
        this.controller.focusToken++;
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
        // navigating is cleared first because FocusRunnable refuses to move focus while it is
        // true. The token bump then discards older runnables before onFocusChanged runs.
        this.controller.navigating = false;
        this.controller.clearPendingCallbacks();
        this.controller.focusToken++;
        this.controller.resetSiblingViews();
        this.controller.onFocusChanged();
    }

    @Override
    public final void onStart(LifecycleOwner owner) {
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
    }
}
