package rows;

import android.widget.LinearLayout;
import android.widget.TextView;

/** Binding of a category chip (layout 0x7F0D0033): label and count; kind is kept as given and read by nothing. */
public final class EntryRowBinding {
    public final LinearLayout root;
    public final TextView count;
    public final TextView label;
    public final int kind;

    public EntryRowBinding(LinearLayout root, TextView count, TextView label, int kind) {
        this.root = root;
        this.count = count;
        this.label = label;
        this.kind = kind;
    }

    public LinearLayout getRoot() {
        return root;
    }
}
