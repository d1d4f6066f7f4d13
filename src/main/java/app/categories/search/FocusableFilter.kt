package app.categories.search

import android.view.View

/** Predicate that tells whether a view is focusable. */
internal class FocusableFilter : (View) -> Boolean {

    /** Returns the view's isFocusable value. */
    override fun invoke(view: View): Boolean = view.isFocusable

    /**
     * The predicate holds no state, so one instance serves every caller.
     */
    companion object {
        /** Shared instance. */
        val FOCUSABLE_FILTER = FocusableFilter()
    }
}
