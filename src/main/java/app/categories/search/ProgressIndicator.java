package app.categories.search;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import java.util.function.Supplier;

import app.ui.ClickHandler;
import app.ui.ViewLayoutListener;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A 16:9 preview frame with a label and a cover, played by its player. The cover hides on the
 * first frame and shows again on a playback error; a retry plays again 350 ms after the latest
 * error. At the end the label shows and onFinished is told true.
 */
public final class ProgressIndicator {
    public final View root;
    public final TextView label;
    public final View coverView;
    public final Player player;
    /** The clip that an activation plays, or null when there is none. */
    public final Supplier<String> clip;
    public final Function1<Object, Unit> onFinished;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable recoveryTask = () -> setShown(true);
    public boolean shown;
    public boolean completed;

    public ProgressIndicator(View root, TextView label, View coverView, Player player, Supplier<String> clip,
            Function1<Object, Unit> onFinished) {
        this.root = root;
        this.label = label;
        this.coverView = coverView;
        this.player = player;
        this.clip = clip;
        this.onFinished = onFinished;
        root.addOnLayoutChangeListener(new ViewLayoutListener(2, this));
        root.setOnClickListener(new ClickHandler(5, this));
        player.addListener(new PlayerEventListener(2, this));
    }

    /** Activation plays the clip (a new one from its start, under the cover); without one the frame stays hidden. */
    public void setActive(boolean active) {
        String url = active ? clip.get() : null;
        MediaItem item = url != null ? MediaItem.fromUri(url) : null;
        if (item != null && !item.equals(player.getCurrentMediaItem())) {
            player.setMediaItem(item);
            coverView.setVisibility(View.VISIBLE);
        }
        setShown(url != null);
    }

    public void setShown(boolean shown) {
        this.shown = shown;
        this.completed = false;
        root.setVisibility(shown ? View.VISIBLE : View.GONE);
        label.setVisibility(View.GONE);
        if (shown) {
            player.prepare();
            player.play();
        } else {
            player.pause();
        }
    }

    /** Playback reached its end: the label shows over the frame and no retry stays queued. */
    public void complete(boolean completed) {
        this.completed = completed;
        handler.removeCallbacks(recoveryTask);
        label.setVisibility(completed ? View.VISIBLE : View.GONE);
        onFinished.invoke(completed);
    }
}
