/*
 * Holds one category row's text binding together with the adapter that created it, so binding code
 * can reach the adapter's items and selection through the holder.
 */
package app.categories.search;

import layouts.TextItemBinding;
import androidx.recyclerview.widget.RecyclerView;

public final class CategoryViewHolder extends RecyclerView.ViewHolder {
    public static final int DEFAULT_INDEX;
    public final CategoryAdapter adapter;
    public final TextItemBinding binding;

    static {
        DEFAULT_INDEX = 0;
    }

    public CategoryViewHolder(CategoryAdapter adapter, TextItemBinding binding) {
        super(binding.root);
        this.adapter = adapter;
        this.binding = binding;
    }
}
