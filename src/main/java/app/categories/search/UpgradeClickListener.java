/*
 * Handles both buttons of the upgrade screen, chosen by mode. In mode 0, when downloading is set,
 * it checks the downloaded package and opens either the installer or the unknown-sources settings.
 * With no download enqueued, it starts a DownloadManager download, or opens a release page when no
 * download URL is given. Any other mode leaves the screen, calling finishAffinity when the upgrade
 * is forced and otherwise reporting a deferral. Progress lives in UpgradeActivity fields such as
 * downloadId, attemptId, downloadAttemptNumber and awaitingInstallReturn, partly mirrored into
 * preferences.
 */
package app.categories.search;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import tv.dalneno.R;
import tv.dalneno.data.UpgradeInfo;
import tv.dalneno.data.UpgradeTelemetry;
import tv.dalneno.ui.UpgradeActivity;

public final class UpgradeClickListener implements View.OnClickListener {
    public final UpgradeActivity activity;
    public final int mode;

    public UpgradeClickListener(UpgradeActivity upgradeActivity, int mode) {
        this.mode = mode;
        this.activity = upgradeActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // One empty map is shared by the telemetry calls that carry no extra fields.
        Map noExtra = MapsKt.emptyMap();
        int mode = this.mode;
        UpgradeActivity upgradeActivity = this.activity;
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(upgradeActivity, "this$0");
                // Three states: downloading set means install, a negative downloadId means start,
                // and a non-negative id with downloading unset makes the click do nothing.
                if (upgradeActivity.downloading) {
                    // A package that fails isDownloadedApkValid is treated as a failed download
                    // instead of being installed.
                    if (!upgradeActivity.isDownloadedApkValid()) {
                        upgradeActivity.onDownloadFailed(R.string.upgrade_download_failed);
                        break;
                    } else {
                        try {
                            Intent intent;
                            // From Android 8.0 (API 26) an app needs the per-app install
                            // permission. Without it, the user is sent to that settings page and
                            // no installer opens on this click. Older versions skip the check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !upgradeActivity.getPackageManager().canRequestPackageInstalls()) {
                                upgradeActivity.emitTelemetry("upgrade_permission_required", noExtra);
                                TextView statusView = upgradeActivity.statusView;
                                if (statusView == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("status");
                                    throw null;
                                }
                                statusView.setText(R.string.upgrade_permission_required);
                                // The package URI opens the settings entry for this app.
                                intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + upgradeActivity.getPackageName()));
                            } else {
                                // The authority is the package name plus .updates. getUriForFile
                                // throws IllegalArgumentException when no FileProvider with that
                                // authority covers the file, and the catch below turns this into
                                // launch_failed.
                                Uri uri = FileProvider.getUriForFile(upgradeActivity, upgradeActivity.getPackageName() + ".updates", upgradeActivity.getApkFile());
                                // Set before the launch; the catch clears it again if anything
                                // later in this block throws.
                                upgradeActivity.awaitingInstallReturn = true;
                                UpgradeTelemetry upgradeTelemetry = UpgradeTelemetry.INSTANCE;
                                String attemptId = upgradeActivity.attemptId;
                                UpgradeInfo upgradeInfo = upgradeActivity.info;
                                if (upgradeInfo == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("info");
                                    throw null;
                                }
                                Integer latestVersionCode = upgradeInfo.getLatestVersionCode();
                                // The pending record takes the latest version code, or 14 when the
                                // info carries none.
                                upgradeTelemetry.pending(upgradeActivity, attemptId, latestVersionCode != null ? latestVersionCode.intValue() : 14);
                                upgradeActivity.emitTelemetry("upgrade_install_launch", noExtra);
                                // The read grant lets the package installer open the FileProvider
                                // content URI.
                                intent = new Intent("android.intent.action.VIEW").setDataAndType(uri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            upgradeActivity.startActivity(intent);
                        } catch (Exception e) {
                            upgradeActivity.awaitingInstallReturn = false;
                            upgradeActivity.emitTelemetry("upgrade_install_result", MapsKt.mapOf(new Pair("success", Boolean.FALSE), new Pair("status", "launch_failed")));
                            TextView statusView = upgradeActivity.statusView;
                            if (statusView != null) {
                                statusView.setText(R.string.upgrade_install_launch_failed);
                                break;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("status");
                                throw null;
                            }
                        }
                    }
                } else if (upgradeActivity.downloadId < 0) {
                    // A negative downloadId means no download has been enqueued yet. info must be
                    // set; if it is unset, this and each later read throws
                    // UninitializedPropertyAccessException.
                    UpgradeInfo upgradeInfo2 = upgradeActivity.info;
                    if (upgradeInfo2 != null) {
                        String downloadUrl = upgradeInfo2.getDownloadUrl();
                        // A blank download URL is dropped and the release page path runs instead.
                        if (downloadUrl != null && StringsKt.isBlank(downloadUrl)) {
                            downloadUrl = null;
                        }
                        if (downloadUrl != null) {
                            // A download URL that is present but invalid only shows the invalid
                            // status; it does not fall back to the release page.
                            if (UpgradeActivity.isValidUpgradeUrl(downloadUrl)) {
                                // The attempt number rises before enqueueing, so a start that
                                // throws still counts as an attempt.
                                upgradeActivity.downloadAttemptNumber++;
                                upgradeActivity.emitTelemetry("upgrade_download_start", noExtra);
                                try {
                                    // Any earlier file at the destination is deleted first,
                                    // because the new download writes to the same getApkFile path.
                                    upgradeActivity.getApkFile().delete();
                                    // The request names the APK MIME type, shows a notification
                                    // that stays after completion, and writes to a file URI from
                                    // getApkFile.
                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl))
                                            .setTitle(upgradeActivity.getString(R.string.upgrade_title))
                                            .setMimeType("application/vnd.android.package-archive")
                                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                                            .setDestinationUri(Uri.fromFile(upgradeActivity.getApkFile()));
                                    // enqueue returns the DownloadManager id, stored as
                                    // downloadId. From here on the id is no longer negative, so a
                                    // second click takes no start path.
                                    upgradeActivity.downloadId = ((DownloadManager) upgradeActivity.downloadManagerHolder.getValue()).enqueue(request);
                                    // The id, attempt id and attempt number go to preferences with
                                    // apply, which writes asynchronously.
                                    upgradeActivity.getPrefs().edit().putLong("download_id", upgradeActivity.downloadId).putString("download_attempt", upgradeActivity.attemptId).putInt("download_attempt_number", upgradeActivity.downloadAttemptNumber).apply();
                                    TextView actionButton = upgradeActivity.actionButton;
                                    if (actionButton != null) {
                                        actionButton.setText(R.string.upgrade_downloading);
                                        TextView statusView = upgradeActivity.statusView;
                                        if (statusView != null) {
                                            statusView.setText(R.string.upgrade_downloading);
                                            ProgressBar progressBar = upgradeActivity.progressBar;
                                            if (progressBar != null) {
                                                progressBar.setIndeterminate(true);
                                                break;
                                            } else {
                                                Intrinsics.throwUninitializedPropertyAccessException("progress");
                                                throw null;
                                            }
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("status");
                                            throw null;
                                        }
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("action");
                                        throw null;
                                    }
                                } catch (Exception e) {
                                    // A throw from delete, request building or enqueue reports
                                    // start_failed through onDownloadFailed; downloadId keeps its
                                    // earlier value when enqueue itself threw.
                                    upgradeActivity.onDownloadFailed(R.string.upgrade_download_start_failed);
                                    break;
                                }
                            } else {
                                TextView statusView = upgradeActivity.statusView;
                                if (statusView != null) {
                                    statusView.setText(R.string.upgrade_invalid);
                                    break;
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("status");
                                    throw null;
                                }
                            }
                        } else {
                            UpgradeInfo upgradeInfo3 = upgradeActivity.info;
                            if (upgradeInfo3 != null) {
                                // The release URL falls back to getUrl() when missing or blank;
                                // whichever is chosen must still pass isValidUpgradeUrl.
                                String releaseUrl = upgradeInfo3.getReleaseUrl();
                                if (releaseUrl != null && StringsKt.isBlank(releaseUrl)) {
                                    releaseUrl = null;
                                }
                                if (releaseUrl == null) {
                                    UpgradeInfo upgradeInfo4 = upgradeActivity.info;
                                    if (upgradeInfo4 != null) {
                                        releaseUrl = upgradeInfo4.getUrl();
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("info");
                                        throw null;
                                    }
                                }
                                // If the URL is still null after both lookups, or fails
                                // isValidUpgradeUrl, the invalid status is shown and nothing is
                                // opened.
                                if (releaseUrl != null && UpgradeActivity.isValidUpgradeUrl(releaseUrl)) {
                                    try {
                                        // The page opens in whatever app handles the VIEW intent.
                                        // If there is none, startActivity throws
                                        // ActivityNotFoundException and the invalid status is
                                        // shown.
                                        upgradeActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(releaseUrl)));
                                        break;
                                    } catch (Exception e) {
                                        TextView statusView = upgradeActivity.statusView;
                                        if (statusView != null) {
                                            statusView.setText(R.string.upgrade_invalid);
                                            break;
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("status");
                                            throw null;
                                        }
                                    }
                                } else {
                                    TextView statusView = upgradeActivity.statusView;
                                    if (statusView != null) {
                                        statusView.setText(R.string.upgrade_invalid);
                                        break;
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("status");
                                        throw null;
                                    }
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("info");
                                throw null;
                            }
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("info");
                        throw null;
                    }
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(upgradeActivity, "this$0");
                // A forced upgrade finishes this activity and every activity below it in the task
                // with the same affinity. An optional upgrade reports upgrade_defer and closes
                // only this screen.
                if (upgradeActivity.isForced()) {
                    upgradeActivity.finishAffinity();
                    break;
                } else {
                    upgradeActivity.emitTelemetry("upgrade_defer", noExtra);
                    upgradeActivity.finish();
                    break;
                }
        }
    }
}
