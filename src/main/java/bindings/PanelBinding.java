package bindings;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Binding of an included panel of the categories screen, five view slots and a kind. Kind 5 is
 * the filter panel: category grid, type list, root (the clickable backdrop), sort list, status
 * list. Kind 6 is the on-screen keyboard: clear, delete, key grid, query text, root.
 */
public final class PanelBinding {
    public final FrameLayout root;
    public final View first;
    public final View second;
    public final View third;
    public final View fourth;
    public final View fifth;
    public final int kind;

    public PanelBinding(FrameLayout root, View first, View second, View third, View fourth, View fifth, int kind) {
        this.root = root;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.kind = kind;
    }

    public FrameLayout getRoot() {
        return root;
    }
}
