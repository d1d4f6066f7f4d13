package lookup;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/** The view-binding lookup the hand-written bindings call; hands on to ViewBindings. */
public final class ViewLookup {
    private ViewLookup() {
    }

    public static <T extends View> T findChildById(View rootView, int id) { return ViewBindings.findChildViewById(rootView, id); }
}
