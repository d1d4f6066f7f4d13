/*
 * Holds one subtitle row's views as they are passed in, with no lookups or null checks.
 */
package databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

/** Binding of one subtitle row, layout item_subtitle_choice; SubtitleChoiceAdapter looks the views up. */
public final class ItemSubtitleChoiceBinding {
    public final LinearLayout root;
    public final TextView labelView;
    public final TextView detailView;
    public final TextView checkView;

    public ItemSubtitleChoiceBinding(LinearLayout root, TextView labelView, TextView detailView, TextView checkView) {
        this.root = root;
        this.labelView = labelView;
        this.detailView = detailView;
        this.checkView = checkView;
    }

    /**
     * SubtitleChoiceHolder hands this root to the RecyclerView.ViewHolder constructor, so it
     * becomes the row's itemView.
     */
    public LinearLayout getRoot() {
        return root;
    }
}
