package app.support

import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.d_2
import kotlin.sequences.SequenceScope

/**
 * Yields `view`, then, when it is a `ViewGroup`, the views reached from its children.
 */
@PublishedApi
internal suspend fun SequenceScope<View>.yieldViewTree(view: View) {
    // The root is yielded before any of its descendants, so parents always come first.
    yield(view)
    if (view is ViewGroup) {
        yieldAll(DescendantIterator(d_2.u(view).iterator()))
    }
}
