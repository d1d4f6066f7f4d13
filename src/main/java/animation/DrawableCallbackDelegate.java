/*
 * Acts as a Drawable.Callback in one of two modes, fixed by the constructor used. Mode 0 forwards
 * schedule and unschedule calls to whatever Drawable.Callback is later stored in delegate, drops
 * them while it is null, and ignores invalidation. Mode 1 sends invalidate, schedule and
 * unschedule to the given AnimatedDrawable's own invalidateSelf, scheduleSelf and unscheduleSelf.
 * A drawable using this callback therefore repaints and times its frames through that
 * AnimatedDrawable.
 */
package animation;

import android.graphics.drawable.Drawable;

import graphics.AnimatedDrawable;

public final class DrawableCallbackDelegate implements Drawable.Callback {

    public final int mode;
    /**
     * Null after the no-argument constructor. In mode 0 it must hold a Drawable.Callback or be
     * null, otherwise the casts below throw.
     */
    public Object delegate;

    public DrawableCallbackDelegate() {
        mode = 0;
    }
    public DrawableCallbackDelegate(final AnimatedDrawable delegate) {
        mode = 1;
        this.delegate = delegate;
    }

    @Override
    public void invalidateDrawable(final Drawable who) {
        switch (mode) {
            case 0:
                break;
            default:
                ((AnimatedDrawable) delegate).invalidateSelf();
                break;
        }
    }

    @Override
    public void scheduleDrawable(final Drawable who, final Runnable what, final long when) {
        switch (mode) {
            case 0:
                final Drawable.Callback callback = (Drawable.Callback) delegate;
                if (callback != null) {
                    callback.scheduleDrawable(who, what, when);
                }
                break;
            default:
                ((AnimatedDrawable) delegate).scheduleSelf(what, when);
                break;
        }
    }

    @Override
    public void unscheduleDrawable(final Drawable who, final Runnable what) {
        switch (mode) {
            case 0:
                final Drawable.Callback callback = (Drawable.Callback) delegate;
                if (callback != null) {
                    callback.unscheduleDrawable(who, what);
                }
                break;
            default:
                ((AnimatedDrawable) delegate).unscheduleSelf(what);
                break;
        }
    }
}
