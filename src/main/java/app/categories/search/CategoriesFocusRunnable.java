package app.categories.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.coroutine.Checks;
import layouts.CategoriesBinding;
import recycler.ItemHolder;
import tv.dalneno.ui.CategoriesActivity;

/**
 * Focus request, usually posted so it runs later on the UI thread. The kind picks the target: 0 =
 * first top-section item; 1 = first result or the results list; 2 = first filter-row child; 3 =
 * first key or the keyboard list; 4 = selected picker item or the picker list; 5 = selected genre
 * item or the genre button; 6 = genre button; any other kind = genre list. A missing binding
 * throws in every branch.
 */
public final class CategoriesFocusRunnable implements Runnable {
    public final CategoriesActivity activity;
    public final int kind;

    public CategoriesFocusRunnable(CategoriesActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        CategoriesActivity activity = this.activity;
        switch (kind) {
            case 0:
                int DEFAULT_FLAG = CategoriesActivity.DEFAULT_FLAG;
                Checks.checkParam(activity, "this$0");
                CategoriesBinding binding = activity.binding;
                if (binding == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                // Without a holder for position 0, nothing is focused here, unlike kinds 1, 3, 4
                // and 5, which fall back.
                ItemHolder holder = ((RecyclerView) binding.topSection.root).F(0);
                View view = holder != null ? holder.itemView : null;
                if (view != null) {
                    view.requestFocus();
                    return;
                } else {
                    return;
                }
            case 1:
                int DEFAULT_FLAG2 = CategoriesActivity.DEFAULT_FLAG;
                Checks.checkParam(activity, "this$0");
                CategoriesBinding binding2 = activity.binding;
                if (binding2 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                // With no holder at position 0, focus falls back to the list itself, so it still
                // lands inside the results.
                ItemHolder holder2 = binding2.resultsRecycler.F(0);
                View view2 = holder2 != null ? holder2.itemView : null;
                if (view2 != null) {
                    view2.requestFocus();
                    return;
                }
                CategoriesBinding binding3 = activity.binding;
                if (binding3 != null) {
                    binding3.resultsRecycler.requestFocus();
                    return;
                } else {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
            case 2:
                int DEFAULT_FLAG3 = CategoriesActivity.DEFAULT_FLAG;
                Checks.checkParam(activity, "this$0");
                CategoriesBinding binding4 = activity.binding;
                if (binding4 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                // An empty filter row leaves focus where it is.
                View childAt = binding4.filterRow.getChildAt(0);
                if (childAt != null) {
                    childAt.requestFocus();
                    return;
                }
                return;
            case 3:
                int DEFAULT_FLAG4 = CategoriesActivity.DEFAULT_FLAG;
                Checks.checkParam(activity, "this$0");
                CategoriesBinding binding5 = activity.binding;
                if (binding5 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                ItemHolder holder3 = binding5.keyboardRecycler.F(0);
                View view3 = holder3 != null ? holder3.itemView : null;
                if (view3 != null) {
                    view3.requestFocus();
                    return;
                }
                CategoriesBinding binding6 = activity.binding;
                if (binding6 != null) {
                    binding6.keyboardRecycler.requestFocus();
                    return;
                } else {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
            case 4:
                int DEFAULT_FLAG5 = CategoriesActivity.DEFAULT_FLAG;
                Checks.checkParam(activity, "this$0");
                CategoriesBinding binding7 = activity.binding;
                if (binding7 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                // The picker and genre lists both use activity.selectedIndex as the position to
                // focus.
                ItemHolder holder4 = ((RecyclerView) binding7.pickerSection.list).F(activity.selectedIndex);
                View view4 = holder4 != null ? holder4.itemView : null;
                if (view4 != null) {
                    view4.requestFocus();
                    return;
                }
                CategoriesBinding binding8 = activity.binding;
                if (binding8 != null) {
                    ((RecyclerView) binding8.pickerSection.list).requestFocus();
                    return;
                } else {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
            case 5:
                int DEFAULT_FLAG6 = CategoriesActivity.DEFAULT_FLAG;
                Checks.checkParam(activity, "this$0");
                CategoriesBinding binding9 = activity.binding;
                if (binding9 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                ItemHolder holder5 = binding9.genreRecycler.F(activity.selectedIndex);
                View view5 = holder5 != null ? holder5.itemView : null;
                if (view5 != null) {
                    view5.requestFocus();
                    return;
                }
                CategoriesBinding binding10 = activity.binding;
                if (binding10 != null) {
                    // The fallback here is the genre button, not the genre list.
                    binding10.genreButton.requestFocus();
                    return;
                } else {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
            case 6:
                int DEFAULT_FLAG7 = CategoriesActivity.DEFAULT_FLAG;
                Checks.checkParam(activity, "this$0");
                CategoriesBinding binding11 = activity.binding;
                if (binding11 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                binding11.genreButton.requestFocus();
                return;
            default:
                int DEFAULT_FLAG8 = CategoriesActivity.DEFAULT_FLAG;
                Checks.checkParam(activity, "this$0");
                CategoriesBinding binding12 = activity.binding;
                if (binding12 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                binding12.genreRecycler.requestFocus();
                return;
        }
    }
}
