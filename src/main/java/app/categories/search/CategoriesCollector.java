package app.categories.search;

import android.widget.FrameLayout;

import java.util.Iterator;
import java.util.List;

import app.coroutine.Continuation;
import app.coroutine.Intrinsics;
import collections.CollectionUtils;
import collections.EmptyList;
import core.Unit;
import databinding.CategoriesBinding;
import flow.FlowCollector;
import text.EmptinessChecker;
import tv.dalneno.data.ApiEnvelope;
import tv.dalneno.data.HotCategory;
import tv.dalneno.ui.CategoriesActivity;

/**
 * The mode picks the payload: 0 takes an envelope of hot categories, any other value takes the
 * list of per-category counts.
 */
public final class CategoriesCollector implements FlowCollector {
    public final int mode;
    public final CategoriesActivity activity;

    public CategoriesCollector(CategoriesActivity categoriesActivity, int i) {
        this.mode = i;
        this.activity = categoriesActivity;
    }

    @Override // flow.FlowCollector
    public final Object emit(Object obj, Continuation continuation) {
        switch (this.mode) {
            case 0:
                ApiEnvelope envelope = (ApiEnvelope) obj;
                List list = this.activity.categories;
                // selectedIndex is one-based against categories, so index 0 maps to position -1. A
                // null result leaves num null and skips the reselect step below.
                HotCategory hotCategory = (HotCategory) CollectionUtils.getOrNull(this.activity.selectedIndex - 1, list);
                Integer num = hotCategory != null ? new Integer(hotCategory.getId()) : null;
                CategoriesActivity categoriesActivity = this.activity;
                List list2 = (List) envelope.getData();
                // A null payload becomes an empty list, so categories is never null after this
                // step.
                if (list2 == null) {
                    list2 = EmptyList.INSTANCE;
                }
                // Only the first 12 categories are kept. A previous selection past that cut is not
                // found below and falls back to index 0.
                List topCategories = CollectionUtils.take(list2, 12);
                categoriesActivity.categories = topCategories;
                // Keep the previously selected category selected after a reload
                if (num != null) {
                    int i;
                    Iterator it2 = topCategories.iterator();
                    int i2 = 0;
                    while (true) {
                        if (it2.hasNext()) {
                            if (((HotCategory) it2.next()).getId() == num.intValue()) {
                                i = i2;
                                break;
                            }
                            i2++;
                        } else {
                            i = -1;
                            break;
                        }
                    }
                    // Example: the remembered id found at position 2 gives selectedIndex 3; not
                    // found gives 0.
                    categoriesActivity.selectedIndex = i >= 0 ? i + 1 : 0;
                }
                CategoriesActivity.populateCategories(this.activity);
                CategoriesBinding categoriesBinding = this.activity.binding;
                if (categoriesBinding != null) {
                    categoriesBinding.categoriesLoading.setVisibility(8);
                    return Unit.INSTANCE;
                }
                // Reaching here means binding was never set, and this throws.
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            default:
                List list3 = (List) obj;
                // z is true only on the first delivery of counts, before cachedFlag is set.
                boolean z = !this.activity.cachedFlag;
                CategoriesActivity categoriesActivity2 = this.activity;
                categoriesActivity2.categoryCounts = list3;
                categoriesActivity2.cachedFlag = true;
                CategoriesBinding categoriesBinding2 = categoriesActivity2.binding;
                if (categoriesBinding2 != null) {
                    categoriesBinding2.listLoading.setVisibility(8);
                    CategoriesActivity.populateCategories(this.activity);
                    // The search reruns only with a blank query. On the first delivery it always
                    // runs. Later it runs only while the rail or the panel frame has focus.
                    if (EmptinessChecker.isBlank(this.activity.queryBuilder)) {
                        if (!z) {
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
                                if (!((FrameLayout) categoriesBinding3.panel.frame).hasFocus()) {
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
