/*
 * Plays an AnimationDrawable by animating its currentIndex property with an ObjectAnimator, from
 * first to last frame, or from last to first when isRtl. A FrameInterpolator gets every frame's
 * duration and their sum, and the sum becomes the animator's duration, so each frame keeps its own
 * timing. d0 starts, e0 cancels, X reverses, and e reports the reversed flag.
 */
package animation;

import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;

import com.bumptech.glide.c_2;

public final class FrameAnimator extends c_2 {

    public final ObjectAnimator animator;
    public final boolean reversed;

    public FrameAnimator(final AnimationDrawable drawable, boolean isRtl, boolean reversed) {

        final int n = drawable.getNumberOfFrames();
        final int start = isRtl ? n - 1 : 0;
        final int end = isRtl ? 0 : n - 1;

        final FrameInterpolator interpolator = new FrameInterpolator();
        final int count = drawable.getNumberOfFrames();
        interpolator.frameCount = count;
        if (interpolator.durations == null || interpolator.durations.length < count) {
            interpolator.durations = new int[count];
        }
        final int durations[] = interpolator.durations;
        int total = 0;
        for (int i = 0; i < count; i++) {
            // When isRtl the durations are read from the last frame backwards, so they follow the
            // order of indices the animator walks. Frames of 100, 200 and 100 ms give a total of
            // 400.
            durations[i] = drawable.getDuration(isRtl ? count - i - 1 : i);
            total += durations[i];
        }
        interpolator.totalDuration = total;

        final ObjectAnimator animator = ObjectAnimator.ofInt(drawable, "currentIndex", start, end);
        // Auto-cancel stops this animator when another ObjectAnimator starts on the same drawable
        // and property.
        animator.setAutoCancel(true);
        animator.setDuration(interpolator.totalDuration);
        animator.setInterpolator(interpolator);

        this.reversed = reversed;
        this.animator = animator;
    }

    @Override
    public boolean e() {
        return reversed;
    }

    @Override
    public void X() {
        animator.reverse();
    }

    @Override
    public void d0() {
        animator.start();
    }

    @Override
    public void e0() {
        animator.cancel();
    }
}
