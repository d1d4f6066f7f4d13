/*
 * Scales a view to 1.035 over 160 ms when it gains focus and back to 1.0 when it loses focus.
 */
package app.categories.search;

import android.view.View;

public final class UpgradeFocusListener implements View.OnFocusChangeListener {
    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        view.animate().scaleX(hasFocus ? 1.035f : 1.0f).scaleY(hasFocus ? 1.035f : 1.0f).setDuration(160L).start();
    }
}
