/*
 * Posted task that, when it finally runs, animates the sidebar items from 1 to 0 with a 260
 * duration and a ScreenAction(7) completion. It does this only if animationToken is unchanged and
 * the controller is still animating.
 */
package app.categories.search;

import android.view.ViewGroup;

public final class DelayedFadeRunnable implements Runnable {
    public final long token;
    public final SidebarController controller;

    public DelayedFadeRunnable(ViewGroup content, long token, SidebarController controller) {
        this.token = token;
        this.controller = controller;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.token == this.controller.animationToken && this.controller.animating) {
            SidebarController sidebarController = this.controller;
            sidebarController.animateItems(1f, 0f, 260, new ScreenAction(7, sidebarController));
        }
    }
}
