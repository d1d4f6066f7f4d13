/*
 * Handles a click on a drama card. It sends a click event through the card's impression tracker
 * when one is set, then passes the drama to the adapter's onDramaClick callback. The holder,
 * adapter and drama are all fixed when the listener is built, so a click always acts on the drama
 * the card was bound with.
 */
package app.categories.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import tv.dalneno.data.Drama;

/**
 * Every kind expects a DramaViewHolder with a DramaAdapter (the card row's holder and adapter),
 * and the casts throw otherwise.
 */
public final class DramaClickListener implements View.OnClickListener {
    public final RecyclerView.Adapter adapter;
    public final Drama drama;
    public final RecyclerView.ViewHolder holder;
    /**
     * Chooses a branch in onClick, but the branch for 0 and the branch for every other value run
     * the same steps, so kind does not change what a click does.
     */
    public final int kind;

    public DramaClickListener(RecyclerView.ViewHolder viewHolder, RecyclerView.Adapter adapter, Drama drama, int kind) {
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
                // The tracker field is mutable and may be null; in that case no telemetry click is
                // sent and only the callback runs.
                ImpressionTracker impressionTracker = dramaViewHolder.impressionTracker;
                if (impressionTracker != null) {
                    // The click is reported before the callback, so the event goes out even if the
                    // callback then leaves the screen.
                    impressionTracker.reportClick();
                }
                // The drama passed is the one captured at construction, not one looked up from the
                // holder's current adapter position.
                dramaAdapter.onDramaClick.invoke(drama);
                return;
            }
            default: {
                DramaViewHolder cardHolder = (DramaViewHolder) this.holder;
                DramaAdapter rowAdapter = (DramaAdapter) this.adapter;
                Drama drama = this.drama;
                Intrinsics.checkNotNullParameter(cardHolder, "this$0");
                Intrinsics.checkNotNullParameter(rowAdapter, "this$1");
                Intrinsics.checkNotNullParameter(drama, "$drama");
                ImpressionTracker impressionTracker = cardHolder.impressionTracker;
                if (impressionTracker != null) {
                    impressionTracker.reportClick();
                }
                rowAdapter.onDramaClick.invoke(drama);
                return;
            }
        }
    }
}
