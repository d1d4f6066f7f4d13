package layouts;

import android.widget.TextView;

/**
 * Binding of a one-TextView row: variant 0 a filter option (layout 0x7F0D0031), 1 a keyboard key
 * (layout 0x7F0D0039).
 */
public final class TextItemBinding {
    public final TextView root;
    public final int variant;

    public TextItemBinding(TextView root, int variant) {
        this.root = root;
        this.variant = variant;
    }

    public TextView getRoot() {
        return root;
    }
}
