package app.categories.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import databinding.ActivityPlayerBinding;
import kotlin.jvm.internal.Intrinsics;
import runnables.KeyFocusRunnable;
import tv.dalneno.ui.PlayerActivity;

/**
 * Highlights the range for position, then brings targetPosition into view in the episode list.
 */
public final class EpisodeClickListener implements View.OnClickListener {
    public final PlayerActivity activity;
    public final int position;
    public final int targetPosition;

    public EpisodeClickListener(PlayerActivity playerActivity, int position, int targetPosition) {
        this.activity = playerActivity;
        this.position = position;
        this.targetPosition = targetPosition;
    }

    @Override
    public final void onClick(View view) {
        int defaultIndex = PlayerActivity.DEFAULT_INDEX;
        PlayerActivity playerActivity = this.activity;
        Intrinsics.checkNotNullParameter(playerActivity, "this$0");
        playerActivity.highlightEpisodeRange(this.position);
        ActivityPlayerBinding binding = playerActivity.binding;
        // Both binding reads throw if the view is not bound yet.
        if (binding != null) {
            RecyclerView recyclerView = (RecyclerView) binding.j;
            int target = this.targetPosition;
            recyclerView.scrollToPosition(target);
            ActivityPlayerBinding binding2 = playerActivity.binding;
            // The KeyFocusRunnable is posted, so it runs on a later main-loop pass than the direct
            // call above.
            if (binding2 != null) {
                ((RecyclerView) binding2.j).post(new KeyFocusRunnable(target, 3, playerActivity));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }
}
