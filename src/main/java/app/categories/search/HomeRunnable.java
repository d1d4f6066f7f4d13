package app.categories.search;

import tv.dalneno.ui.HomeActivity;

import views.HomeBinding;

/**
 * mode picks the action: 0 advances the hero, 1 focuses the rail, any other value restores focus
 * to the primary view.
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
        int mode = this.mode;
        HomeActivity homeActivity = this.host;
        switch (mode) {
            case 0:
                T1.h_2.r(homeActivity, "this$0");
                homeActivity.nextHero(true);
                break;
            case 1:
                T1.h_2.r(homeActivity, "this$0");
                homeActivity.focusRail(false);
                break;
            default:
                T1.h_2.r(homeActivity, "this$0");
                SidebarController sidebarController = homeActivity.rail;
                if (sidebarController == null) {
                    T1.h_2.m0("rail");
                    throw null;
                }
                // The primary view gets focus only when the rail neither holds focus nor has it
                // pending, so a rail focus request is not undone.
                if (!sidebarController.hasFocusOrPending()) {
                    HomeBinding homeBinding = homeActivity.binding;
                    if (homeBinding != null) {
                        homeBinding.primaryView.requestFocus();
                        break;
                    } else {
                        T1.h_2.m0("binding");
                        throw null;
                    }
                }
                break;
        }
    }
}
