/*
 * Application object that registers itself for activity lifecycle callbacks in onCreate and uses
 * them to feed telemetry and start an upgrade check once. On resume it records the activity in a
 * weak reference. The first time a HomeActivity resumes, it launches an UpgradeChecker coroutine
 * on a scope that runs on the main dispatcher under a supervisor job. Start initializes analytics,
 * confirms any pending upgrade telemetry and reports the start. Pause and stop report to
 * ActivityTelemetry.
 */
package tv.dalneno;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.upgrade.UpgradeChecker;

import java.lang.ref.WeakReference;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import tv.dalneno.data.ActivityTelemetry;
import tv.dalneno.data.Analytics;
import tv.dalneno.data.DalneNoApi;
import tv.dalneno.data.UpgradeTelemetry;
import tv.dalneno.ui.HomeActivity;

public final class DalneNoApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set on the first HomeActivity resume and not reset by this class, so the upgrade check is
     * launched only once per process.
     */
    public boolean homeShown;

    public final CoroutineScope scope;

    /**
     * Weak, so the application does not keep a finished activity alive; it starts out holding
     * null, so readers must handle an empty reference.
     */
    public WeakReference<Activity> currentActivity;

    public DalneNoApplication() {
        // A supervisor job keeps one failing child coroutine from cancelling the scope's other
        // children.
        CompletableJob job = SupervisorKt.SupervisorJob(null);
        // Reading the field initializes the dispatchers
        Dispatchers.getDefault();
        // With the main immediate dispatcher, launched work runs on the main thread, and starts at
        // once when the caller is already on it.
        scope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getMain().getImmediate()));
        currentActivity = new WeakReference<>(null);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle state) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        ActivityTelemetry.INSTANCE.paused(activity);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        ActivityTelemetry.INSTANCE.resumed(activity);
        this.currentActivity = new WeakReference<>(activity);
        com.bumptech.glide.d_2.r(activity);
        // The flag is checked before launching, so a later HomeActivity, or the same one resumed
        // again, does not start a second check.
        if (activity instanceof HomeActivity && !this.homeShown) {
            this.homeShown = true;
            BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UpgradeChecker(this, null));
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle state) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(state, "state");
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Runs on every activity start, so Analytics.initialize and UpgradeTelemetry.confirm are
        // called each time any activity starts, not just once.
        Analytics.INSTANCE.initialize(this);
        UpgradeTelemetry.INSTANCE.confirm(this);
        ActivityTelemetry.INSTANCE.started(activity);
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        ActivityTelemetry.INSTANCE.stopped();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        DalneNoApi.INSTANCE.initialize(this);
        // Registering after the API is initialized means every lifecycle callback runs with that
        // setup already done.
        registerActivityLifecycleCallbacks(this);
    }
}
