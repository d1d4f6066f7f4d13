/*
 * Deferred focus request for a sidebar target view, checked against live controller state when it
 * runs.
 */
package app.categories.search;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class FocusRunnable implements Runnable {
    public final SidebarController controller;
    public final long token;
    public final boolean force;
    public final View target;

    public FocusRunnable(SidebarController sidebarController, long token, boolean force, View target) {
        this.controller = sidebarController;
        this.token = token;
        this.force = force;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SidebarController sidebarController = this.controller;
        View target = this.target;
        Intrinsics.checkNotNullParameter(sidebarController, "this$0");
        Intrinsics.checkNotNullParameter(target, "$target");
        // Focus moves only if the activity is neither finishing nor destroyed, no navigation is in
        // progress and the token still equals focusToken. Then force=true always proceeds, while
        // force=false skips when the sidebar already has focus or a pending focus.
        if (!sidebarController.activity.isFinishing() && !sidebarController.activity.isDestroyed() && !sidebarController.navigating && this.token == sidebarController.focusToken && (this.force || !sidebarController.hasFocusOrPending())) {
            target.requestFocus();
            return;
        }
        return;
    }
}
