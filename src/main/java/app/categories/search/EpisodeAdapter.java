package app.categories.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import tv.dalneno.R;

/**
 * The player's episode grid: count numbered cells (1-based); a click hands the cell's index to
 * onClick, and the current episode's cell is activated.
 */
public final class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.Holder> {
    public final int count;
    public final Function1<Object, Unit> onClick;
    public int current;

    public EpisodeAdapter(int count, Function1<Object, Unit> onClick) {
        this.count = count;
        this.onClick = onClick;
    }

    /** Moves the highlight to index, rebinding only the old and new cells. */
    public void setCurrent(int index) {
        int previous = this.current;
        this.current = index;
        notifyItemChanged(previous);
        notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TextView cell = (TextView) holder.itemView;
        cell.setText(String.valueOf(position + 1));
        cell.setActivated(position == current);
        cell.setOnClickListener(view -> {
            int index = holder.getBindingAdapterPosition();
            if (index != RecyclerView.NO_POSITION) {
                onClick.invoke(index);
            }
        });
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }
}
