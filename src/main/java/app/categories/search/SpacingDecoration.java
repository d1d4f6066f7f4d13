/*
 * RecyclerView item spacing whose layout is picked by mode, with one spacing value used for every
 * gap. Modes 0, 1 and any unknown mode give each item a right and bottom gap. Mode 2 adds a top
 * gap after the first item, mode 3 lays gaps for a four-column grid, and mode 4 adds a left gap
 * after the first item.
 */
package app.categories.search;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ItemDecoration;

import kotlin.jvm.internal.Intrinsics;

public final class SpacingDecoration extends ItemDecoration {
    public final int mode;
    public final int spacing;

    public SpacingDecoration(int spacing, int mode) {
        this.mode = mode;
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(outRect, "outRect");
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(parent, "parent");
                Intrinsics.checkNotNullParameter(state, "state");
                outRect.right = this.spacing;
                outRect.bottom = this.spacing;
                return;
            case 1:
                Intrinsics.checkNotNullParameter(outRect, "outRect");
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(parent, "parent");
                Intrinsics.checkNotNullParameter(state, "state");
                outRect.right = this.spacing;
                outRect.bottom = this.spacing;
                return;
            case 2:
                Intrinsics.checkNotNullParameter(outRect, "outRect");
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(parent, "parent");
                Intrinsics.checkNotNullParameter(state, "state");
                // Mode 2 gives a top gap to every item but the first. Position 0, or a holder with
                // no owner, gets no offset.
                RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
                // getAbsoluteAdapterPosition returns NO_POSITION (-1) for a holder not in the
                // adapter, which the <= 0 test also excludes.
                if (!(holder == null || (position = holder.getAbsoluteAdapterPosition()) <= 0)) {
                    outRect.top = this.spacing;
                    return;
                }
                return;
            case 3:
                Intrinsics.checkNotNullParameter(outRect, "outRect");
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(parent, "parent");
                Intrinsics.checkNotNullParameter(state, "state");
                RecyclerView.ViewHolder holder2 = parent.getChildViewHolder(view);
                // A missing holder yields -1, and -1 % 4 is -1 in Java, so that item gets no left
                // gap.
                int position2 = holder2 != null ? holder2.getAbsoluteAdapterPosition() : -1;
                // Left gap for every column of a four-column grid except the first
                if (position2 % 4 > 0) {
                    outRect.left = this.spacing;
                }
                outRect.bottom = this.spacing;
                return;
            case 4:
                Intrinsics.checkNotNullParameter(outRect, "outRect");
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(parent, "parent");
                Intrinsics.checkNotNullParameter(state, "state");
                RecyclerView.ViewHolder holder3 = parent.getChildViewHolder(view);
                // Same test as mode 2 but for a horizontal gap: item 0 sits flush left, and each
                // later item is separated from the one before.
                if (!(holder3 == null || (position = holder3.getAbsoluteAdapterPosition()) <= 0)) {
                    outRect.left = this.spacing;
                    return;
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(outRect, "outRect");
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(parent, "parent");
                Intrinsics.checkNotNullParameter(state, "state");
                // Identical to modes 0 and 1.
                outRect.right = this.spacing;
                outRect.bottom = this.spacing;
                return;
        }
    }
}
