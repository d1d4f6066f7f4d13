/*
 * Key listener on a sidebar row that navigates to its section when D-pad right is pressed.
 */
package app.categories.search;

import android.view.KeyEvent;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ItemKeyListener implements View.OnKeyListener {
    public final SidebarController controller;
    public final NavSection item;

    public ItemKeyListener(SidebarController sidebarController, NavSection navSection) {
        this.controller = sidebarController;
        this.item = navSection;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        SidebarController sidebarController = this.controller;
        NavSection navSection = this.item;
        Intrinsics.checkNotNullParameter(sidebarController, "this$0");
        Intrinsics.checkNotNullParameter(navSection, "$item");
        // Only the ACTION_DOWN of DPAD_RIGHT is consumed. Every other key, and the matching
        // key-up, returns false so normal handling, such as moving focus up or down, still
        // happens.
        if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            return false;
        }
        sidebarController.clearPendingCallbacks();
        sidebarController.navigateTo(navSection);
        return true;
    }
}
