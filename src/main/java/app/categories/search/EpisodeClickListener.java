/*
 * Handles a click on an episode-range control in the player. It updates the range highlight, jumps
 * the episode grid to the range's first episode, and posts a focus request for that episode. The
 * activity's binding must be set before any click, or a Kotlin uninitialised-property exception is
 * thrown.
 */
package app.categories.search;

import android.view.View;

import databinding.ActivityPlayerBinding;
import kotlin.jvm.internal.Intrinsics;
import runnables.KeyFocusRunnable;
import tv.dalneno.ui.PlayerActivity;

/**
 * Highlights the range for rangeIndex, then brings firstEpisodeIndex into view in the episode list.
 */
public final class EpisodeClickListener implements View.OnClickListener {
    public final PlayerActivity activity;
    public final int rangeIndex;
    public final int firstEpisodeIndex;

    public EpisodeClickListener(PlayerActivity playerActivity, int rangeIndex, int firstEpisodeIndex) {
        this.activity = playerActivity;
        this.rangeIndex = rangeIndex;
        this.firstEpisodeIndex = firstEpisodeIndex;
    }

    @Override
    public final void onClick(View view) {
        PlayerActivity playerActivity = this.activity;
        Intrinsics.checkNotNullParameter(playerActivity, "this$0");
        playerActivity.highlightEpisodeRange(this.rangeIndex);
        ActivityPlayerBinding binding = playerActivity.binding;
        if (binding != null) {
            int target = this.firstEpisodeIndex;
            // scrollToPosition only requests the jump and lays out on a later pass, which is why
            // focus is requested from a posted runnable instead.
            binding.episodeGrid.scrollToPosition(target);
            ActivityPlayerBinding binding2 = playerActivity.binding;
            // The KeyFocusRunnable is posted, so it runs on a later main-loop pass than the direct
            // call above.
            if (binding2 != null) {
                binding2.episodeGrid.post(new KeyFocusRunnable(target, 3, playerActivity));
            } else {
                // throwUninitializedPropertyAccessException always throws, so the throw null after
                // it is never reached.
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }
}
