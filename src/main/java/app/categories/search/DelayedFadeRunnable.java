package app.categories.search;

import android.view.ViewGroup;

public final class DelayedFadeRunnable implements Runnable {
    public final long token;
    public final SidebarController controller;

    public DelayedFadeRunnable(ViewGroup content, long j, SidebarController instance) {
        this.token = j;
        this.controller = instance;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The fade from 1 to 0, with duration argument 260, starts only if no newer animation took
        // the token and animating is still set.
        if (this.token == this.controller.animationToken && this.controller.animating) {
            float f = (float) 1;
            float f2 = (float) 0;
            SidebarController sidebarController = this.controller;
            sidebarController.animateItems(f, f2, 260, new ScreenAction(7, sidebarController));
        }
    }
}
