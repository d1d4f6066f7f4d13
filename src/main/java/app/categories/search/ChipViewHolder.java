package app.categories.search;

import java.util.List;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import kotlin.collections.CollectionsKt;
import rows.EntryRowBinding;

public final class ChipViewHolder extends ViewHolder {
    public static final int NO_VALUE = 0;
    public final EntryRowBinding binding;
    public final DramaListAdapter adapter;

    public ChipViewHolder(DramaListAdapter adapter, EntryRowBinding binding) {
        super(binding.root);
        this.adapter = adapter;
        this.binding = binding;
    }

    /**
     * Listeners are rebuilt on every bind. Positions are read at event time through
     * getAdapterPosition, not taken from position.
     */
    public final void bind(int position) {
        EntryRowBinding itemBinding = this.binding;
        DramaListAdapter dramaListAdapter = this.adapter;
        itemBinding.label.setText((CharSequence) dramaListAdapter.items.get(position));
        List counts = dramaListAdapter.counts;
        int count = 0;
        // The count is read only when position passes the bound check against counts; otherwise it is
        // 0. A zero count also dims the chip to 0.4 alpha.
        if (position >= 0 && position <= CollectionsKt.getLastIndex(counts)) {
            count = ((Number) counts.get(position)).intValue();
        }
        itemBinding.count.setText(String.valueOf(count));
        itemBinding.root.setActivated(position == dramaListAdapter.selectedPosition);
        itemBinding.root.setAlpha(count == 0 ? 0.4f : 1.0f);
        itemBinding.root.setContentDescription(dramaListAdapter.items.get(position) + " · " + count);
        itemBinding.root.setOnClickListener(new ClickListener(this, 1, dramaListAdapter));
        itemBinding.root.setOnFocusChangeListener(new ChipFocusListener(dramaListAdapter, this));
    }
}
