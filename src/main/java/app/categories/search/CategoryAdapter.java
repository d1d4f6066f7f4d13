/*
 * Shows a list of text items as rows and marks the item at selected as activated. Each bound view
 * gets a click listener that carries this adapter and the item's position.
 */
package app.categories.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import layouts.TextItemBinding;
import listeners.PositionClickListener;

public final class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List items;
    /**
     * Index of the activated item, 0 until assigned. Changing it does not rebind by itself, so the
     * adapter must be notified before the old and new rows redraw.
     */
    public int selected;
    public final Function1 clickListener;

    public CategoryAdapter(List items, Function1 clickListener) {
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;

        TextItemBinding binding = viewHolder.binding;

        CategoryAdapter adapter = viewHolder.adapter;

        TextView root = binding.root;
        // Items are cast to CharSequence, so the list must hold text such as String.
        root.setText((CharSequence) adapter.items.get(position));
        root.setActivated(position == adapter.selected);

        root.setOnClickListener(new PositionClickListener(adapter, position, 1));

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because the RecyclerView attaches the view itself. The parent is
        // still passed so layout params come from it.
        View view = LayoutInflater.from(parent.getContext()).inflate(2131558449, parent, false);
        if (view == null) {
            throw new NullPointerException("rootView");
        } else {
            TextView textView = (TextView) view;
            return new CategoryViewHolder(this, new TextItemBinding(textView, 0));
        }
    }
}
