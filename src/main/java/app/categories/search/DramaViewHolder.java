/*
 * Holds a drama card's binding, its creating adapter, and an optional impression tracker.
 */
package app.categories.search;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import databinding.DramaCardBinding;

public final class DramaViewHolder extends RecyclerView.ViewHolder {
    public final DramaCardBinding binding;
    public final DramaAdapter owner;
    /**
     * Mutable and may be null; click handling checks it before reporting through it.
     */
    public ImpressionTracker impressionTracker;

    public DramaViewHolder(DramaAdapter owner, DramaCardBinding binding) {
        super(binding.root);
        this.owner = owner;
        this.binding = binding;
    }
}
