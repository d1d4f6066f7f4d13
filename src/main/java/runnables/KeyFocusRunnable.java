package runnables;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import tv.dalneno.ui.CategoriesActivity;
import tv.dalneno.ui.PlayerActivity;

/**
 * Posted focus request, merged by kind: 2 focuses the on-screen keyboard key at position
 * (target: CategoriesActivity), 3 the player's episode cell once the grid has scrolled to it
 * (target: PlayerActivity). The grid itself takes focus when that item is not laid out.
 */
public final class KeyFocusRunnable implements Runnable {
    public final int position;
    public final int kind;
    public final Object target;

    public KeyFocusRunnable(int position, int kind, Object target) {
        this.position = position;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        RecyclerView grid = kind == 3
                ? ((PlayerActivity) target).binding.episodeGrid
                : (RecyclerView) ((CategoriesActivity) target).binding.keyboard.third;
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        View view = holder != null ? holder.itemView : null;
        if (view != null) {
            view.requestFocus();
        } else {
            grid.requestFocus();
        }
    }
}
