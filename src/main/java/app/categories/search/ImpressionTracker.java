/*
 * Each instance adds an impression_id from Telemetry to the given parameters, so every event from
 * one tracker shares that id. If telemetry is enabled at construction, the tracker listens to
 * attach and detach. It posts impressionTask whenever the view attaches and is not yet qualified.
 * Detaching removes the pending task and clears visibleSince. stop removes both the task and the
 * listener; until it is called, the listener stays on the view.
 */
package app.categories.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import animation.ViewTask;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import tv.dalneno.data.Telemetry;

/**
 * Reports impressions of a view while it is attached, and clicks on it, to telemetry.
 */
public final class ImpressionTracker implements View.OnAttachStateChangeListener {
    /**
     * Set only by stop; no method here reads it.
     */
    public boolean cancelled;
    /**
     * Never set in this class; read when the view attaches and when a click is reported.
     */
    public boolean qualified;
    public final ViewTask impressionTask;
    public final Map params;
    /**
     * Cleared on detach, so a new attach starts without an earlier visible time.
     */
    public Long visibleSince;
    public final View view;

    public ImpressionTracker(ViewGroup view, Map map) {
        this.view = view;
        this.params = MapsKt.plus(map, MapsKt.mapOf(new Pair("impression_id", Telemetry.INSTANCE.id())));
        this.impressionTask = new ViewTask(10, this);
        if (Telemetry.INSTANCE.getEnabled()) {
            view.addOnAttachStateChangeListener(this);
            // A view that is already attached gets no attach callback for that attachment, so the
            // task is posted directly.
            if (view.isAttachedToWindow()) {
                view.post(impressionTask);
            }
        }
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        // Telemetry is checked again on each attach, so turning it off later stops new tasks from
        // being posted.
        if (Telemetry.INSTANCE.getEnabled() && !qualified) {
            view.post(impressionTask);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        view.removeCallbacks(impressionTask);
        visibleSince = null;
    }

    public final void reportClick() {
        Context context = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        // The click event carries the impression id and whether the impression had qualified by
        // the time of the click.
        Telemetry.INSTANCE.clicked(context, MapsKt.plus(params, new Pair("impression_qualified", Boolean.valueOf(qualified))));
    }

    public final void stop() {
        cancelled = true;
        view.removeCallbacks(impressionTask);
        view.removeOnAttachStateChangeListener(this);
    }
}
