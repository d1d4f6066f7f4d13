/*
 * Runs an update dialog. It reads an update description from the launch intent as JSON, then shows
 * version, notes, status and two buttons whose labels depend on whether the update is forced. A
 * download ID and attempt counters persist in SharedPreferences, so reopening while a download is
 * pending resumes it and its telemetry attempt. Progress work runs in a coroutine on the lifecycle
 * scope, every telemetry event carries the base attributes from emitTelemetry, and onResume either
 * closes the dialog or reports an unconfirmed install return.
 */
package tv.dalneno.ui;

import app.categories.search.UpgradeClickListener;
import app.categories.search.UpgradeFocusListener;
import app.categories.search.UpgradeServiceProvider;
import app.categories.search.UpgradeProgressStarter;

import android.app.DownloadManager;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.gson.Gson;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import com.bumptech.glide.d_2;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import backpress.BackPressCallback;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import tv.dalneno.data.Telemetry;
import tv.dalneno.data.UpgradeInfo;

public final class UpgradeActivity extends AppCompatActivity {

    /**
     * Built on first getValue by UpgradeServiceProvider. onDownloadFailed casts it to
     * DownloadManager to remove the pending download.
     */
    public final Lazy downloadManagerHolder = LazyKt.lazy(
        new UpgradeServiceProvider(this, 0)
    );
    /**
     * Holds the SharedPreferences that getPrefs returns; it is created only when first read.
     */
    public final Lazy prefsHolder = LazyKt.lazy(
        new UpgradeServiceProvider(this, 1)
    );
    /**
     * -1 means no download is held. Every check in this class treats 0 or more as a live download
     * ID, and the value mirrors the download_id preference.
     */
    public long downloadId = -1;
    /**
     * Null when the intent carries no parseable JSON; onCreate then finishes early. Readers such
     * as isForced and emitTelemetry throw if it is still unset.
     */
    public UpgradeInfo info;
    public TextView statusView;
    public Button actionButton;
    public ProgressBar progressBar;
    public boolean downloading;
    /**
     * Starts as a fresh telemetry ID and is swapped for the stored one when a saved download is
     * found, so every event of one download shares an ID.
     */
    public String attemptId;
    public int downloadAttemptNumber;
    /**
     * onResume checks this flag and clears it, reporting an install result with status
     * unconfirmed_return while it is set.
     */
    public boolean awaitingInstallReturn;

    public UpgradeActivity() {
        // Each activity instance starts with a new attempt ID; onCreate may replace it.
        attemptId = Telemetry.INSTANCE.id();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object parsed;
        // A parse error becomes a failure value instead of escaping, and Gson returns null for a
        // missing extra; both cases leave info null.
        try {
            parsed = new Gson().fromJson(
                getIntent().getStringExtra(
                    "upgrade"
                ),
                UpgradeInfo.class
            );
        } catch (Throwable e) {
            parsed = ResultKt.createFailure(e);
        }
        info = (UpgradeInfo) (
            parsed instanceof Result.Failure
                ? null
                : parsed
        );
        // With no update description there is nothing to show, so the dialog closes before any
        // layout is set.
        if (info == null) {
            finish();
            return;
        }
        // The stored ID decides whether this prompt resumes an earlier download or starts a new
        // one.
        downloadId = getPrefs().getLong(
            "download_id",
            -1L
        );
        // Only a stored download restores the attempt ID and number; otherwise the fresh ID and 0
        // remain. The fresh ID serves as the default if the attempt key is absent.
        if (downloadId >= 0L) {
            attemptId = getPrefs().getString(
                "download_attempt",
                attemptId
            );
            downloadAttemptNumber = getPrefs().getInt(
                "download_attempt_number",
                0
            );
        }
        boolean resumedDownload = downloadId >= 0L;
        // Sent before the layout is set; it reads info, which is known to be non-null at this
        // point.
        emitTelemetry(
            "upgrade_prompt",
            MapsKt.mapOf(
                new Pair(
                    "resumed_download",
                    resumedDownload
                )
            )
        );
        setContentView(2131558434);
        // Touches outside the dialog do not close it, so the user must pick a button or press
        // back.
        setFinishOnTouchOutside(false);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        // The window is at most 620 by 430 dp and always leaves at least 32 dp on each side.
        // Example: density 2 on a 1920 by 1080 screen gives min(1240, 1792) = 1240 wide and
        // min(860, 952) = 860 high.
        getWindow().setLayout(
            Math.min(
                (int) (620f * density),
                metrics.widthPixels - ((int) (64f * density))
            ),
            Math.min(
                (int) (430f * density),
                metrics.heightPixels - ((int) (64f * density))
            )
        );
        getWindow().setGravity(
            Gravity.CENTER
        );
        View foundStatus = findViewById(
            2131362215
        );
        Intrinsics.checkNotNullExpressionValue(
            foundStatus,
            "findViewById(...)"
        );
        statusView = (TextView) foundStatus;
        View foundAction = findViewById(
            2131362208
        );
        Intrinsics.checkNotNullExpressionValue(
            foundAction,
            "findViewById(...)"
        );
        actionButton = (Button) foundAction;
        View foundProgress = findViewById(
            2131362213
        );
        Intrinsics.checkNotNullExpressionValue(
            foundProgress,
            "findViewById(...)"
        );
        progressBar = (ProgressBar) foundProgress;
        ((TextView) findViewById(
            2131362210
        )).setText(
            isForced() ? 2131820849 : 2131820844
        );
        TextView versionText = (TextView) findViewById(
            2131362216
        );
        // Both format arguments fall back to an em dash when the update has no version name or
        // code.
        Object[] versionArgs = new Object[2];
        UpgradeInfo upgrade = info;
        if (upgrade == null) {
            Intrinsics.throwUninitializedPropertyAccessException(
                "info"
            );
            throw null;
        }
        String latestVersion = upgrade.getLatestVersion();
        versionArgs[
            0
        ] = latestVersion != null ? latestVersion : "—";
        UpgradeInfo upgrade2 = info;
        if (upgrade2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(
                "info"
            );
            throw null;
        }
        Integer latestVersionCode = upgrade2.getLatestVersionCode();
        String versionCodeLabel = "—";
        if (latestVersionCode != null) {
            String versionCodeText = latestVersionCode.toString();
            if (versionCodeText != null) {
                versionCodeLabel = versionCodeText;
            }
        }
        versionArgs[
            1
        ] = versionCodeLabel;
        versionText.setText(
            getString(
                2131820851,
                versionArgs
            )
        );
        ((TextView) findViewById(
            2131362209
        )).setText(
            isForced() ? 2131820848 : 2131820843
        );
        TextView notesText = (TextView) findViewById(
            2131362211
        );
        UpgradeInfo upgrade3 = info;
        if (upgrade3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(
                "info"
            );
            throw null;
        }
        String notes = upgrade3.getNotes();
        String trimmedNotes = notes != null ? StringsKt.trim(
            (CharSequence) notes
        ).toString() : null;
        // Notes are trimmed, and an empty result counts as absent, so notes made only of spaces
        // and newlines show the default text.
        String nonEmptyNotes = trimmedNotes != null
            ? (trimmedNotes.length() > 0 ? trimmedNotes : null)
            : null;
        String shownNotes = nonEmptyNotes != null
            ? nonEmptyNotes
            : getString(2131820842);
        notesText.setText(
            shownNotes
        );
        TextView statusView = this.statusView;
        if (statusView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(
                "status"
            );
            throw null;
        }
        // For a resumed download, the status text, the action label and an indeterminate bar all
        // show that state. A new prompt keeps the layout's own action label.
        int pendingStatusText = downloadId >= 0L ? 2131820831 : 2131820847;
        statusView.setText(
            pendingStatusText
        );
        if (downloadId >= 0L) {
            Button actionButton = this.actionButton;
            if (actionButton == null) {
                Intrinsics.throwUninitializedPropertyAccessException(
                    "action"
                );
                throw null;
            }
            actionButton.setText(
                2131820831
            );
            ProgressBar progressBar = this.progressBar;
            if (progressBar == null) {
                Intrinsics.throwUninitializedPropertyAccessException(
                    "progress"
                );
                throw null;
            }
            progressBar.setIndeterminate(
                true
            );
        }
        Button actionButton = this.actionButton;
        if (actionButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException(
                "action"
            );
            throw null;
        }
        // Both buttons use UpgradeClickListener; the second argument selects which action each
        // runs.
        actionButton.setOnClickListener(
            new UpgradeClickListener(
                this,
                0
            )
        );
        Button later = (Button) findViewById(
            2131362214
        );
        later.setText(
            isForced() ? 2131820832 : 2131820840
        );
        later.setOnClickListener(
            new UpgradeClickListener(
                this,
                1
            )
        );
        Button[] buttons = new Button[] { actionButton, later };
        Iterator it = CollectionsKt.listOf(
            buttons
        ).iterator();
        // Each of the two buttons gets its own UpgradeFocusListener.
        while (it.hasNext()) {
            ((Button) it.next()).setOnFocusChangeListener(
                new UpgradeFocusListener()
            );
        }
        Button actionButton3 = this.actionButton;
        if (actionButton3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(
                "action"
            );
            throw null;
        }
        // Initial focus goes to the action button, so D-pad navigation starts there.
        actionButton3.requestFocus();
        getOnBackPressedDispatcher().addCallback(
            this,
            new BackPressCallback(this, 7)
        );
        // The coroutine lives in the lifecycle scope, so it is cancelled when the activity is
        // destroyed, and the default start mode schedules it at once.
        BuildersKt.launch(
            LifecycleOwnerKt.getLifecycleScope(this),
            EmptyCoroutineContext.INSTANCE,
            CoroutineStart.DEFAULT,
            new UpgradeProgressStarter(this)
        );
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resume still runs after an early finish with info null, so the checks below are skipped
        // in that case.
        UpgradeInfo upgrade = info;
        if (upgrade == null) {
            return;
        }
        // When d_2.K returns true for this activity and update, the required flag and download ID
        // are removed from the dalneno_upgrade preferences. A final status is then shown and the
        // dialog closes.
        if (d_2.K(this, upgrade)) {
            getSharedPreferences(
                "dalneno_upgrade",
                0
            ).edit().remove(
                "required"
            ).remove(
                "download_id"
            ).apply();
            TextView statusView = this.statusView;
            if (statusView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(
                    "status"
                );
                throw null;
            }
            statusView.setText(
                2131820838
            );
            finish();
            return;
        }
        if (awaitingInstallReturn) {
            // The flag is cleared before reporting, so each return is reported only once. The
            // status and action label are then changed for another try.
            awaitingInstallReturn = false;
            emitTelemetry(
                "upgrade_install_result",
                MapsKt.mapOf(
                    new Pair[] {
                        new Pair(
                            "success",
                            false
                        ),
                        new Pair(
                            "status",
                            "unconfirmed_return"
                        )
                    }
                )
            );
            TextView statusView = this.statusView;
            if (statusView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(
                    "status"
                );
                throw null;
            }
            statusView.setText(
                2131820837
            );
            Button actionButton = this.actionButton;
            if (actionButton == null) {
                Intrinsics.throwUninitializedPropertyAccessException(
                    "action"
                );
                throw null;
            }
            actionButton.setText(
                2131820836
            );
        }
    }

    /**
     * Accepts only a URI whose scheme is exactly https and whose host is non-blank. A plain http
     * URI, or one with no host, returns false.
     */
    public static final boolean isValidUpgradeUrl(
        String url
    ) {
        Uri uri = Uri.parse(
            url
        );
        if (!Intrinsics.areEqual(
            uri.getScheme(),
            "https"
        )) {
            return false;
        }
        String host = uri.getHost();
        if (host == null || StringsKt.isBlank(
            (CharSequence) host
        )) {
            return false;
        }
        return true;
    }

    /**
     * Builds six base attributes from the attempt state and the update info, then adds extra on
     * top. On a shared key the entry from extra wins, because plus lets the right-hand map
     * override. Example: an extra holding only resumed_download yields seven entries. The method
     * throws if info is unset.
     */
    public final void emitTelemetry(
        String event,
        Map extra
    ) {
        // Six slots. The four nulls are filled below before mapOf reads the array.
        Pair[] pairs = new Pair[] { new Pair(
            "attempt_id",
            attemptId
        ), new Pair(
            "download_attempt",
            Integer.valueOf(
                downloadAttemptNumber
            )
        ), null, null, null, null };
        UpgradeInfo upgrade = info;
        if (upgrade == null) {
            Intrinsics.throwUninitializedPropertyAccessException(
                "info"
            );
            throw null;
        }
        pairs[
            2
        ] = new Pair(
            "check_id",
            upgrade.getAnalyticsCheckId()
        );
        UpgradeInfo upgrade2 = info;
        if (upgrade2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(
                "info"
            );
            throw null;
        }
        pairs[
            3
        ] = new Pair(
            "source",
            upgrade2.getAnalyticsSource()
        );
        UpgradeInfo upgrade3 = info;
        if (upgrade3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(
                "info"
            );
            throw null;
        }
        pairs[
            4
        ] = new Pair(
            "target_version_code",
            upgrade3.getLatestVersionCode()
        );
        pairs[
            5
        ] = new Pair(
            "forced",
            isForced()
        );
        Map attributes = MapsKt.mapOf(pairs);
        Telemetry.INSTANCE.emit(
            event,
            MapsKt.plus(
                attributes,
                extra
            )
        );
    }

    /**
     * Records a failed download, drops any DownloadManager entry and its persisted ID, and returns
     * the dialog to an idle state showing the given message. The message is a string resource ID
     * that is shown in the status line and also mapped to the telemetry error code.
     */
    public final void onDownloadFailed(
        int message
    ) {
        Pair[] pairs = new Pair[] { new Pair(
            "success",
            false
        ), null };
        // Only that one message ID is reported as invalid_apk; any other ID is reported as
        // download_failed.
        String errorCode = message == 2131820839
            ? "invalid_apk"
            : "download_failed";
        pairs[
            1
        ] = new Pair(
            "error_code",
            errorCode
        );
        emitTelemetry(
            "upgrade_download_result",
            MapsKt.mapOf(pairs)
        );
        // The manager entry is removed only while an ID is held, because -1 names no download.
        if (downloadId >= 0L) {
            ((DownloadManager) downloadManagerHolder.getValue()).remove(
                downloadId
            );
        }
        downloadId = -1L;
        // Clearing the ID and this flag together returns the activity to the no-download state
        // that onCreate starts from.
        downloading = false;
        // Removing the stored ID stops the next onCreate from treating this download as resumed.
        getPrefs().edit().remove(
            "download_id"
        ).apply();
        ProgressBar progressBar = this.progressBar;
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException(
                "progress"
            );
            throw null;
        }
        // Leaving indeterminate mode first lets setProgress(0) show an empty bar.
        progressBar.setIndeterminate(
            false
        );
        ProgressBar progressBar2 = this.progressBar;
        if (progressBar2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(
                "progress"
            );
            throw null;
        }
        progressBar2.setProgress(
            0
        );
        TextView statusView = this.statusView;
        if (statusView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(
                "status"
            );
            throw null;
        }
        statusView.setText(
            message
        );
        Button actionButton = this.actionButton;
        if (actionButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException(
                "action"
            );
            throw null;
        }
        actionButton.setText(
            2131820850
        );
    }

    public final SharedPreferences getPrefs() {
        return (SharedPreferences) prefsHolder.getValue();
    }

    /**
     * A fixed file name in the app's external Download directory; isDownloadedApkValid reads the
     * archive from this same path.
     */
    public final File getApkFile() {
        return new File(
            getExternalFilesDir(
                "Download"
            ),
            "dalneno-update.apk"
        );
    }

    /**
     * The update counts as forced when either of its two flags is true. This sets several labels
     * in onCreate and the forced telemetry attribute.
     */
    public final boolean isForced() {
        UpgradeInfo upgrade = info;
        if (upgrade == null) {
            Intrinsics.throwUninitializedPropertyAccessException(
                "info"
            );
            throw null;
        }
        if (!upgrade.isForce()) {
            UpgradeInfo upgrade2 = info;
            if (upgrade2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException(
                    "info"
                );
                throw null;
            }
            if (!upgrade2.getForceUpdate()) {
                return false;
            }
        }
        return true;
    }

    // Accepts the downloaded APK only if it is this package, newer than installed and signed with the same certificates.
    public final boolean isDownloadedApkValid() {
        try {
            // Reads package info, signatures included, from the downloaded archive; an archive
            // that cannot be parsed gives null and is rejected.
            PackageInfo downloadedInfo = getPackageManager().getPackageArchiveInfo(
                getApkFile().getPath(),
                64
            );
            if (downloadedInfo == null) {
                return false;
            }
            PackageInfo currentInfo = getPackageManager().getPackageInfo(
                getPackageName(),
                64
            );
            UpgradeInfo upgrade = info;
            if (upgrade == null) {
                Intrinsics.throwUninitializedPropertyAccessException(
                    "info"
                );
                throw null;
            }
            Integer minimumCode = upgrade.getLatestVersionCode();
            // The lowest acceptable code is the advertised latest code, or the installed code plus
            // one when none is given. Example: installed 10 with no advertised code requires at
            // least 11. With 15 advertised, a downloaded 12 fails even though it is newer than 10.
            int currentVersionCode = minimumCode != null ? minimumCode.intValue() : currentInfo.versionCode + 1;
            if (
                !Intrinsics.areEqual(
                    downloadedInfo.packageName,
                    getPackageName()
                ) ||
                downloadedInfo.versionCode < currentVersionCode ||
                downloadedInfo.versionCode <= currentInfo.versionCode
            ) {
                return false;
            }
            Signature[] signatures = downloadedInfo.signatures;
            // An archive with no signatures is rejected before any comparison.
            if (signatures == null || signatures.length == 0) {
                return false;
            }
            Intrinsics.checkNotNull(
                signatures
            );
            Signature[] currentSignatures = currentInfo.signatures;
            // Signatures are compared as sets, so order and repeats are ignored. If the installed
            // app reports none, comparing against null fails.
            if (!Intrinsics.areEqual(
                ArraysKt.toSet(
                    (Object[]) signatures
                ),
                currentSignatures != null
                    ? ArraysKt.toSet(
                        (Object[]) currentSignatures
                    )
                    : null
            )) {
                return false;
            }
            return true;
        } catch (Throwable thrown) {
            // Any exception, including the checked one that getPackageInfo can throw, is rethrown
            // unchanged rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates with its own
        // type. The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

    public static final int DEFAULT_ATTEMPT_STATE = 0;
}
