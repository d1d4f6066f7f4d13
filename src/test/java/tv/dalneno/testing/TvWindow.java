package tv.dalneno.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * A TV window under Robolectric: one with input focus, whose Activity.getCurrentFocus() follows the
 * real focus (Robolectric's returns only a field tests set), and keys sent through it as a remote does.
 */
public final class TvWindow {
    private TvWindow() {}

    /** Shadow (@Config(shadows = TvWindow.Focus.class)): getCurrentFocus() reads the window's real focus. */
    @Implements(Activity.class)
    public static class Focus extends ShadowActivity {
        @RealObject private Activity real;

        @Implementation
        @Override
        public View getCurrentFocus() {
            return real.getWindow() == null || real.getWindow().peekDecorView() == null
                    ? null : real.getWindow().peekDecorView().findFocus();
        }
    }

    /** Window focus given; getCurrentFocus() kept on the real focus from its next change on. */
    public static <A extends Activity> ActivityController<A> focused(ActivityController<A> controller) {
        controller.get().getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalFocusChangeListener((from, to) -> shadowOf(controller.get()).setCurrentFocus(to));
        return controller.windowFocusChanged(true);
    }

    /** As {@link #focused}, getCurrentFocus() also set now to the focus the window already holds. */
    public static <A extends Activity> ActivityController<A> focusedNow(ActivityController<A> controller) {
        focused(controller);
        shadowOf(controller.get()).setCurrentFocus(controller.get().getWindow().getDecorView().findFocus());
        return controller;
    }

    /** A remote's key, sent through the window so that keys the screen leaves alone move focus. */
    public static void send(Activity activity, int keyCode) {
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** {@link #send}, then 50 ms of the main looper for what the key started. */
    public static void press(Activity activity, int keyCode) {
        send(activity, keyCode);
        Ui.settle(50);
    }
}
