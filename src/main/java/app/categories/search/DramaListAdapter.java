/*
 * Shows a list of entries as rows. Each row is inflated with a count text view and a name text
 * view and bound by a ChipViewHolder. updateItems replaces the item list and the parallel count
 * list together: it diffs old against new through ValueMatcher and dispatches only the changed
 * rows. setSelectedPosition moves the single selection by rebinding two rows.
 */
package app.categories.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import rows.EntryRowBinding;

/**
 * Adapter over items, with counts kept alongside for diffing; selectedPosition marks one row,
 * and a change rebinds only the row it leaves and the row it enters.
 */
public final class DramaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List items;
    /**
     * Passed with items to ValueMatcher in updateItems; getItemCount reads only items, so the two
     * lists are expected to stay the same length.
     */
    public List counts;
    /**
     * Stored for the holders; no method in this class reads it.
     */
    public final boolean selectable;
    public final Function1 onItemClick;
    /**
     * Starts at 0 as the field default, so the first call with position 0 returns early and
     * notifies nothing.
     */
    public int selectedPosition;

    public DramaListAdapter(ArrayList items, ArrayList counts, boolean selectable, CategoryListener onItemClick) {
        this.items = items;
        this.counts = counts;
        this.selectable = selectable;
        this.onItemClick = onItemClick;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((ChipViewHolder) viewHolder).bind(position);
    }

    /**
     * The payload overload also does a full bind. Partial updates, such as the Unit payload from
     * setSelectedPosition, therefore redraw the whole row.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        ChipViewHolder chipViewHolder = (ChipViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(payloads, "payloads");
        chipViewHolder.bind(position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView adds the view to its parent itself; attaching
        // it here as well would make that add fail.
        View view = LayoutInflater.from(parent.getContext()).inflate(2131558451, parent, false);
        // Holds the id being looked up, so the exception below names whichever child was absent;
        // it is advanced before the second lookup.
        int missingId = 2131361882;
        TextView countView = (TextView) ViewBindings.findChildViewById(view, 2131361882);
        if (countView != null) {
            missingId = 2131361883;
            TextView nameView = (TextView) ViewBindings.findChildViewById(view, 2131361883);
            if (nameView != null) {
                EntryRowBinding binding = new EntryRowBinding((LinearLayout) view, countView, nameView, 19);
                return new ChipViewHolder(this, binding);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    public final void setSelectedPosition(int position) {
        // Returns on an unchanged position to skip redundant rebinds. Example: moving from 2 to 5
        // notifies row 2 and then row 5, each with the Unit payload. The position is not
        // range-checked here.
        final int previous = this.selectedPosition;
        if (previous == position) {
            return;
        }
        this.selectedPosition = position;
        Unit unit = Unit.INSTANCE;
        notifyItemChanged(previous, unit);
        notifyItemChanged(position, unit);
    }

    public final void updateItems(ArrayList items, ArrayList counts) {
        List oldItems = this.items;
        List oldCounts = this.counts;
        ValueMatcher callback = new ValueMatcher(oldItems, items, oldCounts, counts);
        // calculateDiff runs synchronously on the calling thread and compares the old lists with
        // the new ones.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callback);
        // The fields change before dispatch, so getItemCount() reports the new size during the callbacks.
        this.items = items;
        this.counts = counts;
        diffResult.dispatchUpdatesTo(this);
    }
}
