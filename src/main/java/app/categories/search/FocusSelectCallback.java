package app.categories.search;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Focus callback (k2.c_2); kind 2, the one the app passes: the view is selected while focused,
 * which runs its marquee.
 */
public final class FocusSelectCallback implements Function1<Boolean, Unit> {
    public final View view;
    public final int kind;
    public final Object target;

    public FocusSelectCallback(View view, int kind, Object target) {
        this.view = view;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Unit invoke(Boolean focused) {
        view.setSelected(focused);
        return Unit.INSTANCE;
    }
}
