package tasks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import tv.dalneno.ui.PlayerActivity;

/**
 * Posted focus request; kind 3 (the one the app uses) focuses the player's episode cell at
 * position once the grid has scrolled to it, or the grid when that cell is not laid out.
 */
public final class PositionTask implements Runnable {
    public final int position;
    public final int kind;
    public final PlayerActivity activity;

    public PositionTask(int position, int kind, PlayerActivity activity) {
        this.position = position;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        RecyclerView grid = activity.binding.j;
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        View view = holder != null ? holder.itemView : null;
        if (view != null) {
            view.requestFocus();
        } else {
            grid.requestFocus();
        }
    }
}
