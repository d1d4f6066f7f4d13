/*
 * Holds one drama card's seven views as they are passed in; nothing here finds or checks them.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Binding of the drama card, layout drama_card (0x7F0D0034); DramaAdapter looks the views up. */
public final class DramaCardBinding {
    public final LinearLayout root;
    public final ProgressBar progress;
    public final TextView badge;
    public final TextView title;
    public final TextView meta;
    public final ImageView cover;
    public final View coverShade;

    /**
     * Order matters: badge, title and meta are all TextViews, so a swapped pair compiles and fills
     * the wrong text.
     */
    public DramaCardBinding(LinearLayout root, ProgressBar progress, TextView badge, TextView title,
            TextView meta, ImageView cover, View coverShade) {
        this.root = root;
        this.progress = progress;
        this.badge = badge;
        this.title = title;
        this.meta = meta;
        this.cover = cover;
        this.coverShade = coverShade;
    }
}
