/*
 * Refreshes the home screen's hero panel with one drama and slides it in from a horizontal offset
 * while fading it to full opacity.
 */
package app.categories.search;

import kotlin.jvm.internal.Intrinsics;
import tv.dalneno.data.Drama;
import tv.dalneno.ui.HomeActivity;

import layouts.HomeBinding;

public final class HomeEnterAnimation implements Runnable {
    public final HomeActivity activity;
    public final Drama drama;
    public final float offset;

    public HomeEnterAnimation(HomeActivity activity, Drama drama, float offset) {
        this.activity = activity;
        this.drama = drama;
        this.offset = offset;
    }

    @Override
    public final void run() {
        HomeActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Drama drama = this.drama;
        Intrinsics.checkNotNullParameter(drama, "$drama");
        // The drama is bound before the panel moves, so the slide shows the new content from its
        // first frame.
        activity.bindHero(drama);
        HomeBinding binding = activity.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // An offset of 120 px places the panel 120 px to the right. The animation below brings it
        // back to 0 over 660 ms with deceleration.
        binding.heroPanel.setTranslationX(offset);
        HomeBinding binding1 = activity.binding;
        if (binding1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding1.heroPanel.animate()
                .translationX(0.0F)
                .alpha(1.0F)
                .setDuration(660L)
                .setInterpolator(TagViews.decelerateInterpolator)
                .start();
    }
}
