package app.categories.search;

import androidx.recyclerview.widget.RecyclerView;

import databinding.ItemSubtitleChoiceBinding;

/** Row holder of SubtitleChoiceAdapter; keeps the adapter so a bind reads its selectedCode. */
public final class SubtitleChoiceHolder extends RecyclerView.ViewHolder {
    /** Read (unused) by ClickListener's subtitle case. */
    public static final int DEFAULT_VALUE = 0;

    public final SubtitleChoiceAdapter adapter;
    public final ItemSubtitleChoiceBinding binding;

    public SubtitleChoiceHolder(SubtitleChoiceAdapter adapter, ItemSubtitleChoiceBinding binding) {
        super(binding.getRoot());
        this.adapter = adapter;
        this.binding = binding;
    }
}
