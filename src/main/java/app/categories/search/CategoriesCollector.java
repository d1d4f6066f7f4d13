/*
 * Receives flow values for CategoriesActivity and applies them to its state, with mode picking the
 * kind of value: mode 0 takes an ApiEnvelope of categories, and any other mode takes the drama
 * list. Both paths write the activity's fields first and only then call renderCategories, so
 * rendering sees the new data, and both hide a loading placeholder. A null binding at that point
 * throws UninitializedPropertyAccessException. The drama path may also start a search through
 * runSearch.
 */
package app.categories.search;

import android.view.View;

import java.util.Iterator;
import java.util.List;

import databinding.CategoriesBinding;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.flow.FlowCollector;
import tv.dalneno.data.ApiEnvelope;
import tv.dalneno.data.HotCategory;
import tv.dalneno.ui.CategoriesActivity;

public final class CategoriesCollector implements FlowCollector {
    public final int mode;
    public final CategoriesActivity activity;

    public CategoriesCollector(CategoriesActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // flow.FlowCollector
    public final Object emit(Object value, Continuation continuation) {
        // mode is fixed at construction, and the cast below fails with ClassCastException if the
        // emitted value does not match the mode.
        switch (this.mode) {
            case 0:
                ApiEnvelope envelope = (ApiEnvelope) value;
                // selectedCategory is one-based against categories, so index 0 maps to position -1. A
                // null result leaves previousId null and skips the reselect step below.
                HotCategory previousCategory = (HotCategory) CollectionsKt.getOrNull(this.activity.categories, this.activity.selectedCategory - 1);
                Integer previousId = previousCategory != null ? Integer.valueOf(previousCategory.getId()) : null;
                CategoriesActivity categoriesActivity = this.activity;
                List loadedCategories = (List) envelope.getData();
                // Null data is treated as an empty list, so categories becomes empty and a
                // remembered id cannot be found, which resets selectedCategory to 0.
                if (loadedCategories == null) {
                    loadedCategories = CollectionsKt.emptyList();
                }
                // At most the first 12 categories are kept; e.g. 20 loaded gives 12, and 5 loaded
                // gives all 5.
                List topCategories = CollectionsKt.take(loadedCategories, 12);
                categoriesActivity.categories = topCategories;
                // Keep the previously selected category selected after a reload
                if (previousId != null) {
                    int foundIndex;
                    // Linear search for the first category with the remembered id; duplicate ids
                    // resolve to the earliest position.
                    Iterator iterator = topCategories.iterator();
                    int index = 0;
                    while (true) {
                        if (iterator.hasNext()) {
                            if (((HotCategory) iterator.next()).getId() == previousId.intValue()) {
                                foundIndex = index;
                                break;
                            }
                            index++;
                        } else {
                            foundIndex = -1;
                            break;
                        }
                    }
                    // Example: the remembered id found at position 2 gives selectedCategory 3; not
                    // found gives 0.
                    categoriesActivity.selectedCategory = foundIndex >= 0 ? foundIndex + 1 : 0;
                }
                CategoriesActivity.renderCategories(this.activity);
                CategoriesBinding categoriesBinding = this.activity.binding;
                if (categoriesBinding != null) {
                    categoriesBinding.categoryListPlaceholder.setVisibility(View.GONE);
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            default:
                List dramas = (List) value;
                // firstDelivery is true only on the first delivery of counts, before dramasLoaded is set.
                boolean firstDelivery = !this.activity.dramasLoaded;
                CategoriesActivity categoriesActivity2 = this.activity;
                // allDramas and dramasLoaded are set before rendering. firstDelivery was captured
                // before the flag changed, so it still reflects the earlier state.
                categoriesActivity2.allDramas = dramas;
                categoriesActivity2.dramasLoaded = true;
                CategoriesBinding categoriesBinding2 = categoriesActivity2.binding;
                if (categoriesBinding2 != null) {
                    categoriesBinding2.resultsPlaceholder.setVisibility(View.GONE);
                    CategoriesActivity.renderCategories(this.activity);
                    // A non-blank query never triggers a search here.
                    if (StringsKt.isBlank(this.activity.queryBuilder)) {
                        // Trace: on the first delivery with a blank query the search always runs.
                        // On later deliveries it runs only when the rail has focus or pending
                        // focus, or keyboard.fifth has focus; otherwise the method returns early.
                        if (!firstDelivery) {
                            SidebarController sidebarController = this.activity.railController;
                            if (sidebarController == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("rail");
                                throw null;
                            }
                            if (!sidebarController.hasFocusOrPending()) {
                                CategoriesBinding categoriesBinding3 = this.activity.binding;
                                if (categoriesBinding3 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                                if (!categoriesBinding3.keyboard.fifth.hasFocus()) {
                                    return Unit.INSTANCE;
                                }
                            }
                        }
                        this.activity.runSearch();
                    }
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
        }
    }
}
