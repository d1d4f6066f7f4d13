package app.categories.search;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.DiffUtil;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ValueMatcher extends DiffUtil.Callback {
    public final List oldItems;
    public final List newItems;
    public final List oldValues;
    public final List newValues;

    public ValueMatcher(List list, ArrayList arrayList, List list2, ArrayList arrayList2) {
        this.oldItems = list;
        this.newItems = arrayList;
        this.oldValues = list2;
        this.newValues = arrayList2;
    }

    @Override
    public final int getOldListSize() {
        return this.oldItems.size();
    }

    @Override
    public final int getNewListSize() {
        return this.newItems.size();
    }

    /** Rows are the same entry when their labels are equal. */
    @Override
    public final boolean areItemsTheSame(int i, int i2) {
        return Intrinsics.areEqual(this.oldItems.get(i), this.newItems.get(i2));
    }

    /** A row is unchanged when its count is unchanged. */
    @Override
    public final boolean areContentsTheSame(int i, int i2) {
        return isSameAt(i, i2);
    }

    /**
     * Compares the value at old index i with the value at new index i2. An out-of-range index
     * reads as 0. Example: old [0] against empty new gives true, while old [3] gives false.
     */
    public final boolean isSameAt(int i, int i2) {
        int i3;
        int i4 = 0;
        if (i >= 0 && i <= CollectionsKt.getLastIndex(this.oldValues)) {
            i3 = ((Number) this.oldValues.get(i)).intValue();
        } else {
            i3 = 0;
        }
        if (!(i2 < 0 || i2 > CollectionsKt.getLastIndex(this.newValues))) {
            i4 = ((Number) this.newValues.get(i2)).intValue();
        }
        if (i3 == i4) {
            return true;
        }
        return false;
    }
}
