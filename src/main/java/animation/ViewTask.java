/*
 * Runs one tick of a polling loop and then usually posts the same instance again, so one object
 * keeps ticking. Type 10 checks whether a tracked view is properly on screen and emits a single
 * content_impression event after a second of continuous visibility. Type 11 updates the second
 * featured card's progress and the banner or label. Other types refresh the player UI and save the
 * position now and then. The target is cast on every run, so a type that does not match its target
 * throws ClassCastException.
 */
package animation;

import app.categories.search.ImpressionTracker;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewParent;
import android.widget.ProgressBar;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.media3.common.Player;

import binding.FeaturedCardBinding;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

import tv.dalneno.data.Telemetry;
import tv.dalneno.ui.FeaturedActivity;
import tv.dalneno.ui.PlayerActivity;

/**
 * The type selects the action and the class that target must have: 10 impression poller, 11
 * Featured preview progress, 12 (default) player ticker. All three post themselves again to repeat.
 */
public final class ViewTask implements Runnable {

    public final int type;
    public final Object target;

    public ViewTask(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void run() {
        switch (type) {
            case 10: {
                // This break, like the cancelled and detached checks below, skips the repost at
                // the bottom, which ends the loop.
                if (!Telemetry.INSTANCE.getEnabled()) {
                    break;
                }

                final ImpressionTracker tracker = (ImpressionTracker) target;
                if (tracker.cancelled) break;

                final View view = tracker.view;
                if (!view.isAttachedToWindow()) break;

                final Rect rect = new Rect();
                // first lifecycle owner found walking up the view's parents
                final LifecycleOwner viewTreeLifecycleOwner = ViewTreeLifecycleOwner.get(view);

                Lifecycle lifecycle;
                Lifecycle.State lifecycleState;
                // Only a RESUMED state passes the compareTo, so a paused screen gains no visible
                // time.
                final boolean resumed = viewTreeLifecycleOwner != null
                        && (lifecycle = viewTreeLifecycleOwner.getLifecycle()) != null
                        && (lifecycleState = lifecycle.getCurrentState()) != null
                        && lifecycleState.compareTo(Lifecycle.State.RESUMED) >= 0;

                // Widened to long before multiplying, so width times height cannot overflow int.
                final long area = (long) view.getWidth() * view.getHeight();
                // effective alpha including all ancestor views
                float alpha = view.getAlpha();
                for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                    // A view at 0.8 alpha inside a parent at 0.5 ends at 0.4 and fails the 0.5
                    // threshold.
                    alpha *= ((View) parent).getAlpha();
                }

                // At least half the pixels must be on screen. A 200 by 100 view has area 20000 and
                // needs a visible rect of 10000 or more. Zero area is rejected first.
                final boolean visible = resumed
                        && view.isShown()
                        && alpha >= 0.5f
                        && area > 0
                        && view.getGlobalVisibleRect(rect)
                        && (long) rect.width() * rect.height() >= area / 2;

                long now = SystemClock.elapsedRealtime();
                if (visible) {
                    if (tracker.visibleSince == null) tracker.visibleSince = now;
                    // qualified stays true afterwards, so this emits at most once per tracker. Any
                    // tick that is not visible nulls visibleSince, so the 1000 ms must be
                    // continuous. With 200 ms polling, visible_ms reports the real elapsed time,
                    // such as 1000 or 1200.
                    if (!tracker.qualified && now - tracker.visibleSince >= 1000) {
                        tracker.qualified = true;
                        Telemetry.INSTANCE.emit(
                                "content_impression",
                                MapsKt.plus(tracker.params,
                                        new Pair("visible_ms", now - tracker.visibleSince))
                        );
                    }
                } else {
                    tracker.visibleSince = null;
                }

                if (!tracker.qualified) {
                    view.postDelayed(this, 200L);
                }
                break;
            }
            case 11: {
                final FeaturedActivity activity = (FeaturedActivity) target;
                if (activity.player != null && activity.previewTarget != null) {
                    // An unknown or zero duration skips the UI work, which also keeps the division
                    // below from dividing by zero.
                    final long duration = activity.player.getDuration();
                    if (duration > 0) {
                        final FeaturedCardBinding card = CollectionsKt.getOrNull(activity.cards, 1);
                        final ProgressBar progressBar = (card != null) ? card.progressBar : null;
                        if (progressBar != null) {
                            // Progress runs on a 0 to 1000 scale. Position 30000 of duration
                            // 120000 gives 250, and the cap holds a position past the end at 1000.
                            progressBar.setProgress(
                                    RangesKt.coerceAtMost((int) (activity.player.getCurrentPosition() * 1000 / duration), 1000));
                        }
                        // Unless playback has ended or the position has reached the duration,
                        // the banner is hidden; otherwise the label is shown.
                        if (activity.player.getPlaybackState() != Player.STATE_ENDED && activity.player.getCurrentPosition() < duration) {
                            activity.hideBanner();
                        } else {
                            activity.binding.label.setText(2131820754);
                            activity.binding.label.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Posted again every 250 ms whatever the player state, until it is removed from
                // the handler.
                activity.handler.postDelayed(this, 250);
                break;
            }
            default: {
                final PlayerActivity playerActivity = (PlayerActivity) target;
                playerActivity.updateProgressUi();
                playerActivity.updateWatchTracker();

                final long nowTime = SystemClock.uptimeMillis();
                // Saving is limited to once per 5000 ms on the uptime clock, which at 500 ms ticks
                // comes to about every tenth tick.
                if (nowTime - playerActivity.lastPositionSaveMs >= 5000L) {
                    playerActivity.savePlaybackPosition();
                    playerActivity.lastPositionSaveMs = nowTime;
                }

                playerActivity.handler.postDelayed(this, 500);
            }
        }
    }
}
