package tv.dalneno.ui;

import app.support.InsetsControllerApi30;
import app.support.InsetsControllerApi26;
import app.support.InsetsControllerBase;

import app.categories.search.NavSection;
import app.categories.search.SidebarController;
import app.categories.search.TagViews;

import app.coroutine.Checks;

import app.ui.ClickHandler;

import insets.InsetsController;

import util.ViewUtils;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.U_2;

import com.bumptech.glide.c_2;

import compat.BaseActivity;
import compat.DecorViewHelper;

import binding.SettingsBinding;

import backpress.BackPressCallback;

/**
 * Settings screen with a side navigation rail. Key handling routes vertical D-pad moves to the
 * rail whenever the rail holds focus.
 */
public final class SettingsActivity extends BaseActivity {

    public SettingsBinding binding;
    public SidebarController rail;
    public boolean focusHandled;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c_2.Z(getWindow());
        Window window = getWindow();
        DecorViewHelper decorViewHelper = new DecorViewHelper(getWindow().getDecorView());
        int sdk = Build.VERSION.SDK_INT;
        InsetsController controller;
        // Picks the insets controller by SDK level: 30 and up, 26 to 29, or below 26.
        if (sdk >= 30) {
            controller = new InsetsControllerApi30(window, decorViewHelper);
        } else if (sdk >= 26) {
            controller = new InsetsControllerApi26(window, decorViewHelper);
        } else {
            controller = new InsetsControllerBase(window, decorViewHelper);
        }
        controller.hideSystemBars();
        controller.applySystemBarsBehavior();
        // Binds the settings layout, reporting the first required view that is missing.
        View root = getLayoutInflater().inflate(2131558433, null, false);
        // missingId always holds the id of the lookup about to run, so the exception names the
        // first required view that is absent.
        int missingId = 2131361879;
        TextView checkUpdateText = (TextView) ViewUtils.findChildViewById(root, 2131361879);
        TextView versionText = null;
        TextView buildText = null;
        // Each lookup runs only if the one before succeeded.
        if (checkUpdateText != null) {
            missingId = 2131362152;
            versionText = (TextView) ViewUtils.findChildViewById(root, 2131362152);
            if (versionText != null) {
                missingId = 2131362207;
                buildText = (TextView) ViewUtils.findChildViewById(root, 2131362207);
            }
        }
        // buildText is null whenever any lookup in the chain failed, so this one check covers all
        // three views.
        if (buildText == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(root.getResources().getResourceName(missingId))
            );
        }
        // Assumes the layout's root view is a FrameLayout.
        FrameLayout layout = (FrameLayout) root;
        binding = new SettingsBinding(layout, checkUpdateText, versionText, buildText, 5);
        setContentView(layout);
        rail = new SidebarController(
            this,
            NavSection.SETTINGS,
            new U_2(10, this)
        );
        // The launching intent goes to the rail here. onNewIntent repeats this for intents that
        // arrive later.
        Intent intent = getIntent();
        Checks.checkExpression(intent, "getIntent(...)");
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
        Checks.checkExpression(checkUpdate, "checkUpdate");
        TagViews.setFocusScale(
            checkUpdate,
            1.04f,
            2
        );
        getBackDispatcher().addCallback(
            this,
            new BackPressCallback(this, 6)
        );
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Checks.checkParameter(intent, "intent");
        super.onNewIntent(intent);
        // Stored first so that later getIntent calls return the newest intent, not the one the
        // activity started with.
        setIntent(intent);
        rail.handleIntent(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        rail.resetSiblingViews();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        Checks.checkParameter(event, "event");
        // Action 0 is ACTION_DOWN. Only presses are intercepted; key releases always fall through
        // to the default dispatch.
        if (event.getAction() == 0) {
            boolean vertical;
            // Key codes 19 and 20 are D-pad up and down.
            if (event.getKeyCode() != 19 && event.getKeyCode() != 20) {
                vertical = false;
            } else {
                vertical = true;
            }
            if (vertical) {
                // While the rail has focus or is about to get it, the rail takes up and down
                // moves. 130 is FOCUS_DOWN and 33 is FOCUS_UP.
                if (rail.hasFocusOrPending()) {
                    return rail.handleKeyNavigation(
                        event.getKeyCode() == 20 ? 130 : 33
                    );
                }
                View currentFocus = getCurrentFocus();
                View next = currentFocus != null ? currentFocus.focusSearch(
                    event.getKeyCode() == 20 ? 130 : 33
                ) : null;
                // Swallows the key when the next focus target in that direction lies inside the
                // rail, so vertical moves from content never land in the rail.
                if (rail.isWithinRail(next)) {
                    return true;
                }
            }
        }
        // Key code 21 is D-pad left. The rail may claim it based on the current focus.
        if (
            event.getAction() == 0 &&
            event.getKeyCode() == 21 &&
            rail.handleBackFocus(getCurrentFocus())
        ) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public static final int DEFAULT_STATE = 0;
}
