package runnables;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import tv.dalneno.ui.CategoriesActivity;

/**
 * Posted focus request; kind 2 (the one the app uses) focuses the on-screen keyboard key at
 * position, or the key grid when that key is not laid out.
 */
public final class KeyFocusRunnable implements Runnable {
    public final int position;
    public final int kind;
    public final CategoriesActivity activity;

    public KeyFocusRunnable(int position, int kind, CategoriesActivity activity) {
        this.position = position;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        RecyclerView keys = (RecyclerView) activity.binding.keyboard.third;
        RecyclerView.ViewHolder holder = keys.findViewHolderForAdapterPosition(position);
        View view = holder != null ? holder.itemView : null;
        if (view != null) {
            view.requestFocus();
        } else {
            keys.requestFocus();
        }
    }
}
