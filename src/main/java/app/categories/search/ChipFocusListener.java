/*
 * Focus listener attached by ChipViewHolder.bind to each chip. It shares DramaListAdapter's
 * selectable flag and onItemClick callback with ClickListener mode 1, so moving focus and clicking
 * report a position the same way.
 */
package app.categories.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import kotlin.jvm.internal.Intrinsics;

public final class ChipFocusListener implements View.OnFocusChangeListener {
    public final DramaListAdapter adapter;
    public final ChipViewHolder holder;

    public ChipFocusListener(DramaListAdapter adapter, ChipViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        DramaListAdapter adapter = this.adapter;
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        ViewHolder chipViewHolder = this.holder;
        Intrinsics.checkNotNullParameter(chipViewHolder, "this$1");
        // In selectable mode, focusing a chip selects it as a click would. Focus on a holder with
        // no position does nothing.
        if (hasFocus && adapter.selectable) {
            // The position is read when focus arrives rather than at bind time, so it follows any
            // moves of the item since it was bound.
            int position = chipViewHolder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                adapter.onItemClick.invoke(Integer.valueOf(position));
            }
        }
    }
}
