/*
 * Pairs one keyboard key's text binding with its adapter, which onBindViewHolder reads back to
 * build the key's click listener.
 */
package app.categories.search;

import layouts.TextItemBinding;
import androidx.recyclerview.widget.RecyclerView;

public final class KeyViewHolder extends RecyclerView.ViewHolder {
    public static final int DEFAULT_INDEX;
    public final KeyboardAdapter adapter;
    public final TextItemBinding binding;

    static {
        DEFAULT_INDEX = 0;
    }

    public KeyViewHolder(KeyboardAdapter adapter, TextItemBinding binding) {
        super(binding.root);
        this.adapter = adapter;
        this.binding = binding;
    }
}
