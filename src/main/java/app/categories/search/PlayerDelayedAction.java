/*
 * Runs a player action posted for later, with kind choosing which one. 0 reports a first-frame
 * timeout through reportResumeResult, 1 hides the flash message, 2 hides the controls, and any
 * other value moves focus to the video frame. Kind 1 and the default read the activity's binding
 * and throw a Kotlin uninitialised-property exception if it has not been set.
 */
package app.categories.search;

import android.view.View;

import databinding.ActivityPlayerBinding;
import kotlin.jvm.internal.Intrinsics;
import tv.dalneno.ui.PlayerActivity;

public final class PlayerDelayedAction implements Runnable {
    public final int kind;
    public final PlayerActivity activity;

    public PlayerDelayedAction(PlayerActivity playerActivity, int kind) {
        this.kind = kind;
        this.activity = playerActivity;
    }

    @Override
    public final void run() {
        PlayerActivity playerActivity = this.activity;
        switch (this.kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                playerActivity.reportResumeResult("first_frame_timeout", false);
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                ActivityPlayerBinding binding = playerActivity.binding;
                if (binding != null) {
                    // GONE rather than INVISIBLE, so the message also stops taking space in the
                    // layout.
                    binding.flashMessage.setVisibility(View.GONE);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            }
            case 2: {
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                // Passing true hides the controls.
                playerActivity.setControlsHidden(true);
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                ActivityPlayerBinding binding = playerActivity.binding;
                if (binding != null) {
                    // Returns focus to the video frame, so key events go to it rather than to the
                    // view that held focus before.
                    binding.videoFrame.requestFocus();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            }
        }
    }
}
