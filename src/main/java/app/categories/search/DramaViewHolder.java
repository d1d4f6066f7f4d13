package app.categories.search;

import android.widget.LinearLayout;

import cards.DramaItemBinding;

/**
 * The binding root must be a LinearLayout; impressionTracker stays null until it is assigned.
 */
public final class DramaViewHolder extends X0.i0_2 {
    public final DramaItemBinding binding;
    public final DramaAdapter owner;
    public ImpressionTracker impressionTracker;

    public DramaViewHolder(DramaAdapter dramaAdapter, DramaItemBinding binding) {
        super((LinearLayout) binding.root);
        this.owner = dramaAdapter;
        this.binding = binding;
    }
}
