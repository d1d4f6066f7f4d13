/*
 * Moves focus to one target on the categories screen, picked by kind when the runnable runs. Most
 * branches first try the item view at a given adapter position. They fall back to the owning
 * container when findViewHolderForAdapterPosition returns null, which happens when that item is
 * not currently laid out. The binding and selectedCategory are read from the activity at run time,
 * not at construction, so a posted request uses the values current when it finally runs.
 */
package app.categories.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import databinding.CategoriesBinding;
import kotlin.jvm.internal.Intrinsics;
import tv.dalneno.ui.CategoriesActivity;

/**
 * Focus request, usually posted so it runs later on the UI thread. The kind picks the target: 0 =
 * first keyboard key; 1 = first recommendation or the recommendations list; 2 = first hot-list
 * child; 3 = first result or the results grid; 4 = selected filter-grid chip or the filter grid;
 * 5 = selected category chip or the filter button; 6 = filter button; any other kind = category
 * list. A missing binding
 * throws in every branch.
 */
public final class CategoriesFocusRunnable implements Runnable {
    /**
     * The screen whose binding and selection are read on each run. The runnable keeps no copy of
     * them.
     */
    public final CategoriesActivity activity;
    /**
     * Fixed at construction. Values above 6 or below 0 all take the default branch and focus the
     * category list.
     */
    public final int kind;

    public CategoriesFocusRunnable(CategoriesActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Can be called directly or through View.post. Posting delays the focus change until the
     * queued run, after the current event has finished.
     */
    @Override
    public final void run() {
        int kind = this.kind;
        CategoriesActivity activity = this.activity;
        switch (kind) {
            case 0:
                int DEFAULT_FLAG = CategoriesActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                CategoriesBinding binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The keyboard grid is the binding's third view, cast here. If the first key has
                // no holder yet, nothing is focused, and no container fallback is tried, unlike
                // the other list branches.
                RecyclerView.ViewHolder holder = ((RecyclerView) binding.keyboard.third).findViewHolderForAdapterPosition(0);
                View view = holder != null ? holder.itemView : null;
                if (view != null) {
                    view.requestFocus();
                    return;
                } else {
                    return;
                }
            case 1:
                int DEFAULT_FLAG2 = CategoriesActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                CategoriesBinding binding2 = activity.binding;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Position 0 is the first recommendation. It has no holder when the list is empty
                // or not yet laid out.
                RecyclerView.ViewHolder holder2 = binding2.searchRecommended.findViewHolderForAdapterPosition(0);
                View view2 = holder2 != null ? holder2.itemView : null;
                if (view2 != null) {
                    view2.requestFocus();
                    return;
                }
                CategoriesBinding binding3 = activity.binding;
                if (binding3 != null) {
                    // Focusing the RecyclerView itself keeps focus in the recommendations area
                    // when no item can take it.
                    binding3.searchRecommended.requestFocus();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            case 2:
                int DEFAULT_FLAG3 = CategoriesActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                CategoriesBinding binding4 = activity.binding;
                if (binding4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // An empty hot list leaves focus where it is.
                View firstChild = binding4.searchHotList.getChildAt(0);
                // getChildAt(0) is the first attached child view, not an adapter position. It
                // returns null rather than throwing when there are no children.
                if (firstChild != null) {
                    firstChild.requestFocus();
                    return;
                }
                return;
            case 3:
                int DEFAULT_FLAG4 = CategoriesActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                CategoriesBinding binding5 = activity.binding;
                if (binding5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Same pattern for the results grid: the first result if it is bound, otherwise
                // the grid as a whole.
                RecyclerView.ViewHolder holder3 = binding5.dramas.findViewHolderForAdapterPosition(0);
                View view3 = holder3 != null ? holder3.itemView : null;
                if (view3 != null) {
                    view3.requestFocus();
                    return;
                }
                CategoriesBinding binding6 = activity.binding;
                if (binding6 != null) {
                    binding6.dramas.requestFocus();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            case 4:
                int DEFAULT_FLAG5 = CategoriesActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                CategoriesBinding binding7 = activity.binding;
                if (binding7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The filter grid and the category list both use activity.selectedCategory as the position to
                // focus.
                RecyclerView.ViewHolder holder4 = ((RecyclerView) binding7.filterPanel.first).findViewHolderForAdapterPosition(activity.selectedCategory);
                View view4 = holder4 != null ? holder4.itemView : null;
                // A selectedCategory outside the grid's range, or scrolled out of view, yields no
                // holder here and drops to the grid fallback below.
                if (view4 != null) {
                    view4.requestFocus();
                    return;
                }
                CategoriesBinding binding8 = activity.binding;
                if (binding8 != null) {
                    binding8.filterPanel.first.requestFocus();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            case 5:
                int DEFAULT_FLAG6 = CategoriesActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                CategoriesBinding binding9 = activity.binding;
                if (binding9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Uses the same selectedCategory index as kind 4, this time as a position in the
                // category list.
                RecyclerView.ViewHolder holder5 = binding9.categoryList.findViewHolderForAdapterPosition(activity.selectedCategory);
                View view5 = holder5 != null ? holder5.itemView : null;
                if (view5 != null) {
                    view5.requestFocus();
                    return;
                }
                CategoriesBinding binding10 = activity.binding;
                if (binding10 != null) {
                    // The fallback here is the filter button, not the category list.
                    binding10.openFilter.requestFocus();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            case 6:
                int DEFAULT_FLAG7 = CategoriesActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                CategoriesBinding binding11 = activity.binding;
                if (binding11 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // There is no item lookup here, because the filter button is a single view. This
                // branch has no fallback and only throws if the binding is missing.
                binding11.openFilter.requestFocus();
                return;
            default:
                int DEFAULT_FLAG8 = CategoriesActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                CategoriesBinding binding12 = activity.binding;
                if (binding12 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The list container takes focus as a whole, and the RecyclerView decides which
                // child, if any, then receives it.
                binding12.categoryList.requestFocus();
                return;
        }
    }
}
