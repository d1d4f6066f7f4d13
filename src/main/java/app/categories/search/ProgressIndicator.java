package app.categories.search;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.ui.ClickHandler;
import app.ui.ViewLayoutListener;

/**
 * A 16:9 preview frame with a label and a cover. The cover hides on the first frame and shows
 * again on a playback error; a retry shows the frame again 350 ms after the latest error.
 */
public final class ProgressIndicator {
    public final View root;
    public final TextView label;
    public final View coverView;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable recoveryTask = () -> setShown(true);
    public boolean shown;
    public boolean completed;

    public ProgressIndicator(View root, TextView label, View coverView) {
        this.root = root;
        this.label = label;
        this.coverView = coverView;
        root.addOnLayoutChangeListener(new ViewLayoutListener(2, this));
        root.setOnClickListener(new ClickHandler(5, this));
    }

    public void setShown(boolean shown) {
        this.shown = shown;
        this.completed = false;
        root.setVisibility(shown ? View.VISIBLE : View.GONE);
        label.setVisibility(View.GONE);
    }

    /** Playback reached its end: the label shows over the frame and no retry stays queued. */
    public void complete(boolean completed) {
        this.completed = completed;
        handler.removeCallbacks(recoveryTask);
        label.setVisibility(completed ? View.VISIBLE : View.GONE);
    }
}
