/*
 * Focus listener for one sidebar row. Gaining focus expands the sidebar, shows the row's indicator
 * and schedules selection of its section; losing focus hides the indicator and clears pending
 * callbacks.
 */
package app.categories.search;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ItemFocusListener implements View.OnFocusChangeListener {
    public final SidebarController controller;
    public final NavSection item;
    public final View indicator;

    public ItemFocusListener(SidebarController sidebarController, NavSection navSection, View view) {
        this.controller = sidebarController;
        this.item = navSection;
        this.indicator = view;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        SidebarController sidebarController = this.controller;
        NavSection navSection = this.item;
        View indicator = this.indicator;
        Intrinsics.checkNotNullParameter(sidebarController, "this$0");
        Intrinsics.checkNotNullParameter(navSection, "$item");
        // Every focus change, gained or lost, advances focusToken, so FocusRunnables queued
        // earlier lapse.
        sidebarController.focusToken++;
        if (hasFocus) {
            sidebarController.setExpanded(true, true);
            // Sibling views are reset only when the focused row is the current destination and
            // finishOnExit is false.
            if (navSection == sidebarController.currentDestination && !sidebarController.finishOnExit) {
                sidebarController.resetSiblingViews();
            }
            indicator.setVisibility(View.VISIBLE);
            sidebarController.scheduleSelect(navSection);
            return;
        }
        indicator.setVisibility(View.INVISIBLE);
        sidebarController.clearPendingCallbacks();
        return;
    }
}
