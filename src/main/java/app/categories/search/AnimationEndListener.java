/*
 * Runs a completion action when a slide animation ends, but only if the SidebarController's
 * animationToken still equals the token captured at creation. A listener left over from a
 * superseded animation therefore does nothing.
 */
package app.categories.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final long token;
    public final SidebarController controller;
    public final Function0<Unit> action;

    public AnimationEndListener(long token, SidebarController controller, Function0<Unit> exitAction) {
        this.token = token;
        this.controller = controller;
        this.action = exitAction;
    }

    @Override // android.animation.AnimatorListenerAdapter
    public final void onAnimationEnd(Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animation");
        // On a match, slideAnimator is cleared before the action runs, so the action sees no
        // running slide.
        if (this.token == this.controller.animationToken) {
            this.controller.slideAnimator = null;
            this.action.invoke();
        }
    }
}
