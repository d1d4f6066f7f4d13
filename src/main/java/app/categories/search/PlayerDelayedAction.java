package app.categories.search;

import android.widget.FrameLayout;
import android.widget.TextView;

import databinding.ActivityPlayerBinding;
import kotlin.jvm.internal.Intrinsics;
import tv.dalneno.ui.PlayerActivity;

/**
 * kind picks one of four deferred player steps; every kind above 2 falls through to the focus
 * request.
 */
public final class PlayerDelayedAction implements Runnable {
    public final int kind;
    public final PlayerActivity activity;

    public PlayerDelayedAction(PlayerActivity playerActivity, int kind) {
        this.kind = kind;
        this.activity = playerActivity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        PlayerActivity playerActivity = this.activity;
        switch (kind) {
            case 0: {
                int defaultIndex = PlayerActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                // Reports the resume as failed because no first frame arrived in time.
                playerActivity.reportResumeResult("first_frame_timeout", false);
                return;
            }
            case 1: {
                int defaultIndex = PlayerActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                ActivityPlayerBinding binding = playerActivity.binding;
                // Kinds 1 and 3 throw if binding is not set yet; kind 1 hides the view with
                // View.GONE.
                if (binding != null) {
                    ((TextView) binding.p).setVisibility(8);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            }
            case 2: {
                int defaultIndex = PlayerActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                playerActivity.setControlsVisible(true);
                return;
            }
            default: {
                int defaultIndex = PlayerActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                ActivityPlayerBinding binding = playerActivity.binding;
                if (binding != null) {
                    ((FrameLayout) binding.H).requestFocus();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            }
        }
    }
}
