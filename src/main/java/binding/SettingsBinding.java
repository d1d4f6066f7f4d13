package binding;

import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * View binding of the settings screen (layout activity_settings). buildText is the update status
 * line: it starts as the current version and shows the update check's outcome.
 */
public final class SettingsBinding {
    public final FrameLayout root;
    public final TextView checkUpdateText;
    public final TextView versionText;
    public final TextView buildText;

    public SettingsBinding(FrameLayout root, TextView checkUpdateText, TextView versionText, TextView buildText) {
        this.root = root;
        this.checkUpdateText = checkUpdateText;
        this.versionText = versionText;
        this.buildText = buildText;
    }
}
