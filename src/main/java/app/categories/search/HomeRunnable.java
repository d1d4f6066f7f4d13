package app.categories.search;

import kotlin.jvm.internal.Intrinsics;
import tv.dalneno.ui.HomeActivity;

import layouts.HomeBinding;

/**
 * mode picks the action: 0 advances the hero, 1 focuses the rail, any other value restores focus
 * to the retry button.
 */
public final class HomeRunnable implements Runnable {
    public final HomeActivity host;
    public final int mode;

    public HomeRunnable(HomeActivity homeActivity, int mode) {
        this.mode = mode;
        this.host = homeActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        HomeActivity homeActivity = this.host;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                homeActivity.nextHero(true);
                break;
            case 1:
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                homeActivity.focusRail(false);
                break;
            default:
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                SidebarController sidebarController = homeActivity.rail;
                if (sidebarController == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("rail");
                    throw null;
                }
                // The retry button gets focus only when the rail neither holds focus nor has it
                // pending, so a rail focus request is not undone.
                if (!sidebarController.hasFocusOrPending()) {
                    HomeBinding homeBinding = homeActivity.binding;
                    if (homeBinding != null) {
                        homeBinding.retryButton.requestFocus();
                        break;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                }
                break;
        }
    }
}
