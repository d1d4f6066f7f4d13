/*
 * Forwards the d0 and e0 overrides to start and stop on the wrapped Animatable, chosen by kind.
 * Kind 0 calls the interface directly. Any other kind first casts to AnimatedDrawable, which
 * throws ClassCastException if the object is some other Animatable.
 */
package animation;

import android.graphics.drawable.Animatable;

import com.bumptech.glide.c_2;

import graphics.AnimatedDrawable;

public final class AnimatableController extends c_2 {

    public final int kind;
    public final Animatable drawable;

    public AnimatableController(Animatable drawable, final int kind) {
        this.kind = kind;
        this.drawable = drawable;
    }

    @Override
    public void d0() {
        switch (kind) {
            case 0:
                drawable.start();
                break;
            default:
                ((AnimatedDrawable) drawable).start();
                break;
        }
    }

    @Override
    public void e0() {
        switch (kind) {
            case 0:
                drawable.stop();
                break;
            default:
                ((AnimatedDrawable) drawable).stop();
                break;
        }
    }
}
