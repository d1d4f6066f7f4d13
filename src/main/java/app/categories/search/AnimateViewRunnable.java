/*
 * Runs one of two entry animations chosen by kind, each sliding from an offset back to rest while
 * fading to full opacity. Kind 0 treats the target as the home activity and moves its backdrop
 * horizontally. Every other kind treats the target as a frame view and moves it vertically.
 */
package app.categories.search;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import kotlin.jvm.internal.Intrinsics;
import layouts.HomeBinding;
import tv.dalneno.ui.HomeActivity;
import tv.dalneno.ui.PlayerActivity;

public final class AnimateViewRunnable implements Runnable {
    /**
     * Typed as KeyEvent.Callback because both an Activity and a View implement it. run casts it to
     * the type the kind needs, and a mismatch throws ClassCastException.
     */
    public final KeyEvent.Callback target;
    public final float offset;
    public final int kind;

    public AnimateViewRunnable(KeyEvent.Callback target, float offset, int kind) {
        this.kind = kind;
        this.target = target;
        this.offset = offset;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        float offset = this.offset;
        KeyEvent.Callback target = this.target;
        switch (kind) {
            case 0:
                HomeActivity activity = (HomeActivity) target;
                int DEFAULT_INDEX = HomeActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                HomeBinding binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The backdrop starts at 40% of the offset, so an offset of 200 px puts it 80 px
                // aside before it eases back to 0 over 660 ms.
                binding.backdrop.setTranslationX(offset * 0.4F);
                HomeBinding binding1 = activity.binding;
                if (binding1 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding1.backdrop.animate().translationX(0.0F).alpha(1.0F).setDuration(660L).setInterpolator(TagViews.decelerateInterpolator).start();
                return;
            default:
                View view = (FrameLayout) target;
                int DEFAULT_INDEX2 = PlayerActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(view, "$frame");
                // The frame starts above its place by the offset, so 50 px gives -50 px, and then
                // it drops to 0 over 420 ms.
                view.setTranslationY(-offset);
                view.animate()
                        .translationY(0.0F)
                        .alpha(1.0F)
                        .setDuration(420L)
                        .setInterpolator(TagViews.standardInterpolator)
                        .start();
                return;
        }
    }
}
