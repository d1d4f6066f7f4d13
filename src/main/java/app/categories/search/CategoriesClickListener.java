/*
 * Routes a click on the categories screen to one action on the shared activity, chosen by the kind
 * fixed at construction. The query actions edit the activity's queryBuilder in place. They then
 * refresh the hint before running a new search, so both the hint and the search see the edited
 * text.
 */
package app.categories.search;

import android.view.View;

import databinding.CategoriesBinding;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import tv.dalneno.ui.CategoriesActivity;

/**
 * The kind decides the action. 0 loads hot categories, 1 hides the filter panel, 2 opens the
 * filter panel, 3 clears the query, and any other kind deletes the last character.
 */
public final class CategoriesClickListener implements View.OnClickListener {
    public final CategoriesActivity activity;
    /**
     * Set once. Any value other than 0 to 3 falls through to the delete-last-character action.
     */
    public final int kind;

    public CategoriesClickListener(CategoriesActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        CategoriesActivity activity = this.activity;
        switch (kind) {
            case 0:
                int DEFAULT_FLAG = CategoriesActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.loadHotCategories();
                return;
            case 1:
                int DEFAULT_FLAG2 = CategoriesActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.hideFilterPanel();
                return;
            case 2:
                int DEFAULT_FLAG3 = CategoriesActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                CategoriesBinding binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The panel is made visible before focus is requested, since a hidden view cannot
                // take focus.
                binding.filterPanel.third.setVisibility(View.VISIBLE);
                CategoriesBinding binding2 = activity.binding;
                if (binding2 != null) {
                    // Focus on the filter grid is posted rather than requested now, so it runs
                    // after this click returns and the newly shown grid has a chance to lay out
                    // its items.
                    binding2.filterPanel.first.post(new CategoriesFocusRunnable(activity, 4));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            case 3:
                int DEFAULT_FLAG4 = CategoriesActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                StringBuilder sb = activity.queryBuilder;
                // An empty query is left alone, so clearing twice does not run a second search.
                if (sb.length() > 0) {
                    sb.setLength(0);
                    activity.updateQueryHint();
                    activity.runSearch();
                    return;
                }
                return;
            default:
                int DEFAULT_FLAG5 = CategoriesActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                StringBuilder sb2 = activity.queryBuilder;
                if (sb2.length() > 0) {
                    // Removes only the final character, so "abc" becomes "ab" and a search for
                    // "ab" runs.
                    sb2.deleteCharAt(StringsKt.getLastIndex(sb2));
                    activity.updateQueryHint();
                    activity.runSearch();
                    return;
                }
                return;
        }
    }
}
