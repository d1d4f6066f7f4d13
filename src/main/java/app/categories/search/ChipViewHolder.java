package app.categories.search;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import kotlin.collections.CollectionsKt;
import rows.EntryRowBinding;

public final class ChipViewHolder extends ViewHolder {
    public static final int NO_VALUE = 0;
    public final EntryRowBinding binding;
    public final DramaListAdapter adapter;

    public ChipViewHolder(DramaListAdapter adapter, EntryRowBinding binding) {
        super((LinearLayout) binding.root);
        this.adapter = adapter;
        this.binding = binding;
    }

    /**
     * Listeners are rebuilt on every bind. Positions are read at event time through
     * getAdapterPosition, not taken from i.
     */
    public final void bind(int i) {
        EntryRowBinding itemBinding = this.binding;
        DramaListAdapter dramaListAdapter = this.adapter;
        ((TextView) itemBinding.label).setText((CharSequence) dramaListAdapter.items.get(i));
        List counts = dramaListAdapter.newItems;
        int i2 = 0;
        // The count is read only when i passes the bound check against newItems; otherwise it is
        // 0. A zero count also dims the chip to 0.4 alpha.
        if (i >= 0 && i <= CollectionsKt.getLastIndex(counts)) {
            i2 = ((Number) counts.get(i)).intValue();
        }
        ((TextView) itemBinding.count).setText(String.valueOf(i2));
        ((LinearLayout) itemBinding.root).setActivated(i == dramaListAdapter.selectedPosition);
        ((LinearLayout) itemBinding.root).setAlpha(i2 == 0 ? 0.4f : 1.0f);
        ((LinearLayout) itemBinding.root).setContentDescription(((Object) dramaListAdapter.items.get(i)) + " · " + i2);
        ((LinearLayout) itemBinding.root).setOnClickListener(new ClickListener(this, 1, dramaListAdapter));
        ((LinearLayout) itemBinding.root).setOnFocusChangeListener(new ChipFocusListener(dramaListAdapter, this));
    }
}
