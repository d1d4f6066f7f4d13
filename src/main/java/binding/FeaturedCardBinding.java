/*
 * Finds the views of one Featured card under a given view and keeps them in final fields. bind
 * checks the children one at a time in a fixed order and throws on the first missing id, so a
 * binding it returns holds all five child views.
 */
package binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.dalneno.R;

/** View binding of one card of the Featured stage (layout featured_card). */
public final class FeaturedCardBinding implements ViewBinding {
    public final FrameLayout root;
    public final ImageView cover;
    public final PlayerView playerView;
    public final TextView title;
    public final TextView badge;
    /** Preview progress, max 1000. */
    public final ProgressBar progressBar;

    /**
     * Private, so bind is the only way to build one, and no field is ever null.
     */
    private FeaturedCardBinding(FrameLayout root, ImageView cover, PlayerView playerView, TextView title,
            TextView badge, ProgressBar progressBar) {
        this.root = root;
        this.cover = cover;
        this.playerView = playerView;
        this.title = title;
        this.badge = badge;
        this.progressBar = progressBar;
    }

    public static FeaturedCardBinding bind(View view) {
        // id is set before each lookup so that, when a check fails, it still names the view that
        // was missing; for example, a missing title leaves featured_card_title in id when the
        // throw runs.
        int id = R.id.featured_card_cover;
        ImageView cover = ViewBindings.findChildViewById(view, id);
        if (cover != null) {
            id = R.id.featured_card_player;
            PlayerView playerView = ViewBindings.findChildViewById(view, id);
            if (playerView != null) {
                id = R.id.featured_card_title;
                TextView title = ViewBindings.findChildViewById(view, id);
                if (title != null) {
                    id = R.id.featured_card_badge;
                    TextView badge = ViewBindings.findChildViewById(view, id);
                    if (badge != null) {
                        id = R.id.featured_card_progress;
                        ProgressBar progressBar = ViewBindings.findChildViewById(view, id);
                        if (progressBar != null) {
                            // The root itself is cast, not looked up; a view of another class
                            // throws ClassCastException here.
                            return new FeaturedCardBinding((FrameLayout) view, cover, playerView, title, badge, progressBar);
                        }
                    }
                }
            }
        }
        // Reached only when one of the five lookups returned null.
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
