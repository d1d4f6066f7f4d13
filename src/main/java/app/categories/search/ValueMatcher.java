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

    public ValueMatcher(List oldItems, ArrayList newItems, List oldValues, ArrayList newValues) {
        this.oldItems = oldItems;
        this.newItems = newItems;
        this.oldValues = oldValues;
        this.newValues = newValues;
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
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return Intrinsics.areEqual(this.oldItems.get(oldItemPosition), this.newItems.get(newItemPosition));
    }

    /** A row is unchanged when its count is unchanged. */
    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return isSameAt(oldItemPosition, newItemPosition);
    }

    /**
     * Compares the value at old index oldPosition with the value at new index newPosition. An out-of-range index
     * reads as 0. Example: old [0] against empty new gives true, while old [3] gives false.
     */
    public final boolean isSameAt(int oldPosition, int newPosition) {
        int oldValue;
        int newValue = 0;
        if (oldPosition >= 0 && oldPosition <= CollectionsKt.getLastIndex(this.oldValues)) {
            oldValue = ((Number) this.oldValues.get(oldPosition)).intValue();
        } else {
            oldValue = 0;
        }
        if (!(newPosition < 0 || newPosition > CollectionsKt.getLastIndex(this.newValues))) {
            newValue = ((Number) this.newValues.get(newPosition)).intValue();
        }
        if (oldValue == newValue) {
            return true;
        }
        return false;
    }
}
