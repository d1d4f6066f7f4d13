package app.categories.search;

import android.view.View;

import adapters.DramaRowAdapter;
import kotlin.jvm.internal.Intrinsics;
import tv.dalneno.data.Drama;

/**
 * Kind 0 expects a DramaViewHolder with a DramaAdapter. Any other kind expects a
 * DramaCardViewHolder with a DramaRowAdapter, and the casts throw otherwise.
 */
public final class DramaClickListener implements View.OnClickListener {
    public final X0.L_2 adapter;
    public final Drama drama;
    public final X0.i0_2 holder;
    public final int kind;

    public DramaClickListener(X0.i0_2 viewHolder, X0.L_2 adapter, Drama drama, int kind) {
        this.kind = kind;
        this.holder = viewHolder;
        this.adapter = adapter;
        this.drama = drama;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                DramaViewHolder dramaViewHolder = (DramaViewHolder) this.holder;
                DramaAdapter dramaAdapter = (DramaAdapter) this.adapter;
                Drama drama = this.drama;
                Intrinsics.checkNotNullParameter(dramaViewHolder, "this$0");
                Intrinsics.checkNotNullParameter(dramaAdapter, "this$1");
                Intrinsics.checkNotNullParameter(drama, "$drama");
                ImpressionTracker impressionTracker = dramaViewHolder.impressionTracker;
                // The click is reported before the callback runs; rows without a tracker skip the
                // report.
                if (impressionTracker != null) {
                    impressionTracker.reportClick();
                }
                dramaAdapter.callbacks.invoke(drama);
                return;
            }
            default: {
                DramaCardViewHolder cardHolder = (DramaCardViewHolder) this.holder;
                DramaRowAdapter rowAdapter = (DramaRowAdapter) this.adapter;
                Drama drama = this.drama;
                int rowIndex = DramaCardViewHolder.DEFAULT_ROW_INDEX;
                Intrinsics.checkNotNullParameter(cardHolder, "this$0");
                Intrinsics.checkNotNullParameter(rowAdapter, "this$1");
                Intrinsics.checkNotNullParameter(drama, "$drama");
                ImpressionTracker impressionTracker = cardHolder.impressionTracker;
                if (impressionTracker != null) {
                    impressionTracker.reportClick();
                }
                ((b2.l_2) rowAdapter.onDramaClick).invoke(drama);
                return;
            }
        }
    }
}
