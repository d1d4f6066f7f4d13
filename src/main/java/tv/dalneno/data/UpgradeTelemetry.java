/*
 * Records an upgrade attempt in the private dalneno_upgrade preferences before installing, then on
 * a later launch reports success once the running version has reached the target. pending stores
 * the attempt id, the target, the from-version 13 and a timestamp. confirm reads them back, emits
 * an upgrade_install_result event through Telemetry, and removes the attempt and target so the
 * result is reported once.
 */
package tv.dalneno.data;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.SharedPreferences;

public final class UpgradeTelemetry {
    public static final UpgradeTelemetry INSTANCE = new UpgradeTelemetry();

    private UpgradeTelemetry() {
    }

    public final void pending(Context context, String attempt, int targetVersionCode) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attempt, "attempt");
        // commit writes synchronously, so the values are stored before the call returns.
        context.getSharedPreferences("dalneno_upgrade", Context.MODE_PRIVATE).edit().putString("telemetry_attempt", attempt).putInt("telemetry_target", targetVersionCode).putInt("telemetry_from", 13).putLong("telemetry_time", System.currentTimeMillis()).commit();
    }

    public final void confirm(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Telemetry telemetry = Telemetry.INSTANCE;
        // While telemetry is disabled, nothing is read or removed, so a pending attempt stays
        // stored for a later launch.
        if (!telemetry.getEnabled()) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("dalneno_upgrade", Context.MODE_PRIVATE);
        String attemptId = preferences.getString("telemetry_attempt", null);
        if (attemptId == null) {
            return;
        }
        // A missing target defaults to Integer.MAX_VALUE, which stops the check below from ever
        // reporting it.
        int targetVersionCode = preferences.getInt("telemetry_target", Integer.MAX_VALUE);
        // The installed version is 13; report only once the target is reached
        boolean notInstalledYet = 13 < targetVersionCode;
        // Example: target 13 reports now; target 14 stays stored and returns without emitting.
        if (notInstalledYet) {
            return;
        }
        Pair<String, Object>[] fields = new Pair[6];
        fields[0] = new Pair<>("attempt_id", attemptId);
        fields[1] = new Pair<>("target_version_code", Integer.valueOf(targetVersionCode));
        fields[2] = new Pair<>("from_version_code", Integer.valueOf(preferences.getInt("telemetry_from", 0)));
        fields[3] = new Pair<>("installed_version_code", Integer.valueOf(13));
        fields[4] = new Pair<>("success", Boolean.TRUE);
        fields[5] = new Pair<>("verification", "first_launch_package_version");
        telemetry.emit("upgrade_install_result", MapsKt.mapOf(fields));
        SharedPreferences.Editor editor = preferences.edit();
        // telemetry_from and telemetry_time stay behind; removing the attempt id is enough, since
        // confirm returns early without it.
        editor.remove("telemetry_attempt").remove("telemetry_target");
        editor.commit();
    }
}
