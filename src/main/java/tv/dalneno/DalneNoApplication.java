package tv.dalneno;

import T1.h_2;
import T1.i_2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.upgrade.UpgradeChecker;

import j2.J_2;
import j2.r0_2;

import java.lang.ref.WeakReference;

import o2.d_2;
import o2.o_2;

import tv.dalneno.data.ActivityTelemetry;
import tv.dalneno.data.Analytics;
import tv.dalneno.data.DalneNoApi;
import tv.dalneno.data.UpgradeTelemetry;
import tv.dalneno.ui.HomeActivity;

public final class DalneNoApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Makes the upgrade check run only once per process, on the first HomeActivity resume.
     */
    public boolean homeShown;

    public final d_2 scope;

    /**
     * A weak reference, so holding the resumed activity does not keep it alive after it is
     * destroyed.
     */
    public WeakReference currentActivity;

    public DalneNoApplication() {
        r0_2 job = h_2.c();
        // Reading the field initializes the dispatchers
        p2.d_2 dispatcher = J_2.a;
        // The scope is built in the constructor, so it exists before onCreate and before any
        // lifecycle callback.
        scope = i_2.d(V0.d_2.I(job, ((k2.d_2) o_2.a).t));
        currentActivity = new WeakReference<>(null);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle state) {
        h_2.r(activity, "activity");
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        h_2.r(activity, "activity");
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        h_2.r(activity, "activity");
        ActivityTelemetry.INSTANCE.paused(activity);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        h_2.r(activity, "activity");
        ActivityTelemetry.INSTANCE.resumed(activity);
        // Replaced on every resume, so it tracks the most recently resumed activity.
        this.currentActivity = new WeakReference<>(activity);
        com.bumptech.glide.d_2.r(activity);
        if (activity instanceof HomeActivity && !this.homeShown) {
            this.homeShown = true;
            h_2.S(this.scope, null, new UpgradeChecker(this, null), 3);
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle state) {
        h_2.r(activity, "activity");
        h_2.r(state, "state");
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        h_2.r(activity, "activity");
        // This runs on every activity start, not once. confirm returns early after its pending
        // attempt has been cleared.
        Analytics.INSTANCE.initialize(this);
        UpgradeTelemetry.INSTANCE.confirm(this);
        ActivityTelemetry.INSTANCE.started(activity);
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        h_2.r(activity, "activity");
        ActivityTelemetry.INSTANCE.stopped();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The API is initialized before the callbacks are registered, so no lifecycle callback
        // runs before it.
        DalneNoApi.INSTANCE.initialize(this);
        registerActivityLifecycleCallbacks(this);
    }
}
