package app.categories.search;

import android.widget.FrameLayout;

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
                // selectedCategory is one-based against categories, so index 0 maps to position -1. A
                // null result leaves num null and skips the reselect step below.
                HotCategory hotCategory = (HotCategory) CollectionsKt.getOrNull(list, this.activity.selectedCategory - 1);
                Integer num = hotCategory != null ? new Integer(hotCategory.getId()) : null;
                CategoriesActivity categoriesActivity = this.activity;
                List list2 = (List) envelope.getData();
                // A null payload becomes an empty list, so categories is never null after this
                // step.
                if (list2 == null) {
                    list2 = CollectionsKt.emptyList();
                }
                // Only the first 12 categories are kept. A previous selection past that cut is not
                // found below and falls back to index 0.
                List topCategories = CollectionsKt.take(list2, 12);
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
                    // Example: the remembered id found at position 2 gives selectedCategory 3; not
                    // found gives 0.
                    categoriesActivity.selectedCategory = i >= 0 ? i + 1 : 0;
                }
                CategoriesActivity.renderCategories(this.activity);
                CategoriesBinding categoriesBinding = this.activity.binding;
                if (categoriesBinding != null) {
                    categoriesBinding.categoryListPlaceholder.setVisibility(8);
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
                categoriesActivity2.allDramas = list3;
                categoriesActivity2.cachedFlag = true;
                CategoriesBinding categoriesBinding2 = categoriesActivity2.binding;
                if (categoriesBinding2 != null) {
                    categoriesBinding2.resultsPlaceholder.setVisibility(8);
                    CategoriesActivity.renderCategories(this.activity);
                    // The search reruns only with a blank query. On the first delivery it always
                    // runs. Later it runs only while the rail or the panel frame has focus.
                    if (StringsKt.isBlank(this.activity.queryBuilder)) {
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
                                if (!((FrameLayout) categoriesBinding3.keyboard.fifth).hasFocus()) {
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
