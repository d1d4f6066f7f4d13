/*
 * Shows the settings screen. It hides the system bars, binds three text views from the settings
 * layout, fills the version and build labels, and hands navigation to a SidebarController for the
 * settings section. The controller gets every intent, first in onCreate and later in onNewIntent,
 * and is reset on each resume. dispatchKeyEvent lets the rail claim up, down and left presses
 * before normal dispatch runs, so the controller must exist before any key arrives.
 */
package tv.dalneno.ui;

import app.categories.search.NavSection;
import app.categories.search.ScreenAction;
import app.categories.search.SidebarController;
import app.categories.search.TagViews;

import app.ui.ClickHandler;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.viewbinding.ViewBindings;

import binding.SettingsBinding;

import backpress.BackPressCallback;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsActivity extends AppCompatActivity {

    public SettingsBinding binding;
    /**
     * Created in onCreate after setContentView. onNewIntent, onResume and dispatchKeyEvent all
     * dereference it, so they rely on onCreate having run first.
     */
    public SidebarController rail;
    public boolean initialized;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw under the system bars; with the bars hidden below, the content
        // covers the whole display.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        Window window = getWindow();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
        controller.hide(WindowInsetsCompat.Type.systemBars());
        // Hidden bars come back only briefly after a swipe, then hide again.
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        // Binds the settings layout, reporting the first required view that is missing.
        View root = getLayoutInflater().inflate(2131558433, null, false);
        // missingId holds the ID of the lookup just tried, and a failed lookup skips the ones
        // after it, so the thrown message names the first absent view. For example, if the second
        // view is absent, missingId already holds the second ID and buildText stays null.
        int missingId = 2131361879;
        TextView checkUpdateText = (TextView) ViewBindings.findChildViewById(root, 2131361879);
        TextView versionText = null;
        TextView buildText = null;
        if (checkUpdateText != null) {
            missingId = 2131362152;
            versionText = (TextView) ViewBindings.findChildViewById(root, 2131362152);
            if (versionText != null) {
                missingId = 2131362207;
                buildText = (TextView) ViewBindings.findChildViewById(root, 2131362207);
            }
        }
        // buildText is non-null only when all three lookups succeeded, so this one check covers
        // every missing view.
        if (buildText == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(root.getResources().getResourceName(missingId))
            );
        }
        // The cast assumes the root of the inflated layout is a FrameLayout.
        FrameLayout layout = (FrameLayout) root;
        binding = new SettingsBinding(layout, checkUpdateText, versionText, buildText);
        setContentView(layout);
        rail = new SidebarController(
            this,
            NavSection.SETTINGS,
            new ScreenAction(10, this)
        );
        Intent intent = getIntent();
        Intrinsics.checkNotNullExpressionValue(intent, "getIntent(...)");
        // The starting intent is handled here; intents delivered to a running instance arrive
        // through onNewIntent.
        rail.handleIntent(intent);
        ((TextView) this.binding.versionText).setText(
            getString(2131820818, "1.1.1")
        );
        ((TextView) this.binding.buildText).setText(
            getString(2131820815, "1.1.1")
        );
        ((TextView) this.binding.checkUpdateText).setOnClickListener(
            new ClickHandler(4, this)
        );
        TextView checkUpdate = (TextView) this.binding.checkUpdateText;
        Intrinsics.checkNotNullExpressionValue(checkUpdate, "checkUpdate");
        // Applies a focus scale of 1.04 to the update row through TagViews.
        TagViews.setFocusScale(
            checkUpdate,
            1.04f
        );
        // The callback is tied to this activity's lifecycle, so the dispatcher drops it when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(
            this,
            new BackPressCallback(this, 6)
        );
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent in step with the one the rail is about to handle.
        setIntent(intent);
        rail.handleIntent(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each return to this screen asks the rail to reset its sibling views.
        rail.resetSiblingViews();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Only presses are intercepted; key releases always fall through
        // to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean vertical;
            // Only D-pad up and down count as vertical. Every other key, left included, skips the
            // rail block below.
            if (event.getKeyCode() != KeyEvent.KEYCODE_DPAD_UP && event.getKeyCode() != KeyEvent.KEYCODE_DPAD_DOWN) {
                vertical = false;
            } else {
                vertical = true;
            }
            if (vertical) {
                // While the rail has focus or is about to get it, the rail takes up and down
                // moves.
                if (rail.hasFocusOrPending()) {
                    // The rail's own result decides whether the event counts as consumed; either
                    // way it never reaches the default dispatch.
                    return rail.handleKeyNavigation(
                        event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : View.FOCUS_UP
                    );
                }
                View currentFocus = getCurrentFocus();
                // Asks the view system where focus would move next; with no focused view the
                // target is null.
                View next = currentFocus != null ? currentFocus.focusSearch(
                    event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : View.FOCUS_UP
                ) : null;
                // A vertical move that would land inside the rail is swallowed, so up and down
                // never carry focus from the content into the rail.
                if (rail.isWithinRail(next)) {
                    return true;
                }
            }
        }
        // The rail may claim D-pad left based on the current focus.
        if (
            event.getAction() == KeyEvent.ACTION_DOWN &&
            event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT &&
            rail.handleBackFocus(getCurrentFocus())
        ) {
            return true;
        }
        // Every event not claimed above reaches the normal focus and click handling here.
        return super.dispatchKeyEvent(event);
    }

    public static final int DEFAULT_STATE = 0;
}
