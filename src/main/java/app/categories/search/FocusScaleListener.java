/*
 * Animates a view's scale and elevation when its focus changes. It also raises the elevation of
 * each ancestor up to the nearest ScrollView so the enlarged view is not drawn under its
 * neighbours. Finally it passes the focus flag to an optional callback.
 */
package app.categories.search;

import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import kotlin.jvm.functions.Function1;

public final class FocusScaleListener implements View.OnFocusChangeListener {
    public final Function1<? super Boolean, ?> listener;
    public final float scale;

    public FocusScaleListener(float scale, Function1<? super Boolean, ?> listener) {
        this.scale = scale;
        this.listener = listener;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean focused) {
        // Cancelling first stops any running scale or elevation animation, so the new one starts
        // from the current values.
        view.animate().cancel();
        view.animate()
                .scaleX(focused ? this.scale : 1.0f)
                .scaleY(focused ? this.scale : 1.0f)
                .translationZ(focused ? 14.0f : 0.0f)
                .setDuration(240L)
                .setInterpolator(TagViews.emphasizedInterpolator)
                .start();

        // Lift every ancestor up to the enclosing ScrollView so the scaled view draws above its siblings.
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            // The ScrollView itself keeps its elevation. The walk also ends at the first parent
            // that is not a View.
            if (parent instanceof ScrollView) break;
            View parentView = (View) parent;
            parentView.setTranslationZ(focused ? 14.0f : 0.0f);
            parent = parentView.getParent();
        }
        Function1<? super Boolean, ?> listener = this.listener;
        if (listener != null) {
            listener.invoke(Boolean.valueOf(focused));
        }
    }
}
