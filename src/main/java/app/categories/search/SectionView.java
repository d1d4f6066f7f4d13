/*
 * Pairs a NavSection with its row view and label TextView; enabled is fixed at true for every
 * instance.
 */
package app.categories.search;

import android.view.View;
import android.widget.TextView;

public final class SectionView {
    public final NavSection section;
    public final View view;
    public final TextView label;
    public final boolean enabled = true;

    public SectionView(NavSection section, View view, TextView label, View indicator) {
        this.section = section;
        this.view = view;
        this.label = label;
    }
}
