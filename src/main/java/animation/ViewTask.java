package animation;

import app.categories.search.ImpressionTracker;

import app.support.Errors;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.f0_2;
import androidx.lifecycle.o_2;
import androidx.lifecycle.w_2;
import androidx.lifecycle.y_2;

import binding.FeaturedCardBinding;

import cache.ReferenceCleaner;
import cache.ResourceReference;

import collection.ListOps;
import collection.MapOps;

import com.bumptech.glide.n_2;

import control.StateController;

import extract.ExtractorHolder;

import extractor.Extractor;

import media.ProgressiveLoader;
import media.SampleQueue;

import scroll.ListAutoScroller;
import scroll.ScrollRamp;

import sequence.FilteredSequence;
import sequence.GeneratedSequence;
import sequence.IsNullPredicate;
import sequence.MappedSequence;
import sequence.SequenceBuilders;
import sequence.SequenceOps;

import session.Session;

import tuple.KeyValue;

import tv.dalneno.data.Telemetry;
import tv.dalneno.ui.FeaturedActivity;
import tv.dalneno.ui.PlayerActivity;

import util.Numbers;

import widget.DropDownList;
import widget.MenuPresenter;

/**
 * The type selects the action and the class that target must have. Types 4, 10, 11 and the default
 * post themselves again to repeat.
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
            case 0: {
                ContainerDrawable layoutInflater = (ContainerDrawable) target;
                layoutInflater.animate(true);
                layoutInflater.invalidateSelf();
                break;
            }
            case 1: {
                DropDownList list = (DropDownList) target;
                list.pendingTask = null;
                list.drawableStateChanged();
                break;
            }
            case 2: {
                SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete) target;
                // The keyboard is requested only while the flag is set, and the flag is cleared
                // afterwards, so each request shows it once.
                if (textView.t) {
                    final InputMethodManager inputManager = (InputMethodManager) textView.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(textView, 0);
                    textView.t = false;
                }
                break;
            }
            case 3: {
                final Toolbar toolbar = (Toolbar) target;
                final ActionMenuView menuView = toolbar.o;
                if (menuView != null) {
                    MenuPresenter menu = menuView.H;
                    if (menu != null) {
                        menu.showOverflowMenu();
                    }
                }
                break;
            }
            case 4: {
                final ListAutoScroller scroller = (ListAutoScroller) target;
                if (scroller.animating) {
                    // A reset restarts the ramp now with no stop time. deltaTime starts equal to
                    // startTime, so the first step measures from the start.
                    if (scroller.needsReset) {
                        scroller.needsReset = false;
                        final ScrollRamp state = scroller.ramp;
                        state.startTime = AnimationUtils.currentAnimationTimeMillis();
                        state.stopTime = -1L;
                        state.deltaTime = state.startTime;
                        state.stopValue = 0.5f;
                    }

                    final ScrollRamp state = scroller.ramp;
                    // Scrolling continues until the ramp-down after a stop has fully elapsed. A
                    // stopTime of 0 or less means no stop has happened yet.
                    if (state.stopTime <= 0
                            || AnimationUtils.currentAnimationTimeMillis() <= state.stopTime + state.rampDownDuration) {
                        if (scroller.shouldAnimate()) {
                            final View view = scroller.targetView;
                            // A single ACTION_CANCEL ends the touch gesture in progress on the
                            // target view before the list moves.
                            if (scroller.needsCancel) {
                                scroller.needsCancel = false;
                                final long now = SystemClock.uptimeMillis();
                                final MotionEvent event = MotionEvent.obtain(now, now,
                                        MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                                view.onTouchEvent(event);
                                event.recycle();
                            }

                            // A deltaTime of 0 means the ramp was never started.
                            if (state.deltaTime == 0) {
                                throw new RuntimeException(
                                        "Cannot compute scroll delta before calling start()");
                            }

                            final long currentTime = AnimationUtils.currentAnimationTimeMillis();
                            final float value = state.valueAt(currentTime);
                            // scale = 4v − 4v² is 0 at v=0 and v=1 and peaks at 1 when v=0.5. For
                            // example, v=0.25 gives 0.75.
                            final float scale = 4.0f * value + -4.0f * value * value;
                            final long elapsedSinceStart = currentTime - state.deltaTime;
                            state.deltaTime = currentTime;
                            // The distance is elapsed ms × scale × velocity, truncated to int. For
                            // example, 16 × 0.75 × 2 scrolls 24 px.
                            scroller.listView.scrollListBy((int) (elapsedSinceStart * scale * state.velocity));
                            view.postOnAnimation(this);
                        } else {
                            scroller.animating = false;
                        }
                    } else {
                        scroller.animating = false;
                    }
                }
                break;
            }
            case 5: {
                Errors.fail(target);
                // throw null stops this case from falling through if fail returns; reaching it
                // raises NullPointerException.
                throw null;
            }
            case 6: {
                final StateController controller = (StateController) target;
                controller.apply(true);
                break;
            }
            case 7: {
                final ProgressiveLoader loader = (ProgressiveLoader) target;
                final SampleQueue[] values = loader.sampleQueues;
                // Each queue's session is released with that queue's own dispatcher, then cleared
                // together with its format.
                for (final SampleQueue value: values) {
                    value.reset(true);
                    final Session session = value.session;
                    if (session != null) {
                        session.release(value.eventDispatcher);
                        value.session = null;
                        value.format = null;
                    }
                }

                final ExtractorHolder holder = loader.extractorHolder;
                final Extractor extractor = (Extractor) holder.extractor;
                if (extractor != null) {
                    extractor.release();
                    holder.extractor = null;
                }
                holder.input = null;
                break;
            }
            case 8: {
                final n_2 manager = (n_2) target;
                manager.q.b(manager);
                break;
            }
            case 9: {
                final ReferenceCleaner cleaner = (ReferenceCleaner) target;
                // This loop never exits. It blocks until each enqueued reference arrives and
                // cleans it, and after an interrupt it restores the flag and keeps looping.
                for (; ; ) {
                    try {
                        cleaner.cleanUp((ResourceReference) cleaner.queue.remove());
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            case 10: {
                // Returning without a repost here ends polling, as do cancellation, detachment and
                // qualification.
                if (!Telemetry.INSTANCE.getEnabled()) {
                    break;
                }

                final ImpressionTracker tracker = (ImpressionTracker) target;
                if (tracker.cancelled) break;

                final View view = tracker.view;
                if (!view.isAttachedToWindow()) break;

                final Rect rect = new Rect();
                // first lifecycle owner found walking up the view's parents
                final GeneratedSequence parents = SequenceBuilders.generate(view, f0_2.p);
                final MappedSequence owners = new MappedSequence(parents, f0_2.q);
                final w_2 viewTreeLifecycleOwner = (w_2) SequenceOps.firstOrNull(
                        new FilteredSequence(owners, false, IsNullPredicate.INSTANCE));

                y_2 registry;
                o_2 lifecycleState;
                // Visibility counts only while the nearest lifecycle owner up the view tree is at
                // least RESUMED. If no owner is found, the view is never visible.
                final boolean started = viewTreeLifecycleOwner != null
                        && (registry = viewTreeLifecycleOwner.o()) != null
                        && (lifecycleState = registry.d) != null
                        && lifecycleState.compareTo(o_2.RESUMED) >= 0;

                // Long arithmetic keeps width × height from overflowing int.
                final long area = (long) view.getWidth() * view.getHeight();
                // effective alpha including all ancestor views
                float alpha = view.getAlpha();
                for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                    alpha *= ((View) parent).getAlpha();
                }

                // The view must be shown, have an effective alpha of at least 0.5, and have at
                // least half its area on screen. For example, a 200×100 view needs 10000 visible
                // pixels.
                final boolean visible = started
                        && view.isShown()
                        && alpha >= 0.5f
                        && area > 0
                        && view.getGlobalVisibleRect(rect)
                        && (long) rect.width() * (long) rect.height() >= area / 2;

                long t = SystemClock.elapsedRealtime();
                if (visible) {
                    // visibleSince marks the start of the current unbroken visible stretch; any
                    // failed check clears it.
                    if (tracker.visibleSince == null) tracker.visibleSince = t;
                    // The impression is emitted once, after at least 1000 ms of continuous
                    // visibility sampled every 200 ms.
                    if (!tracker.qualified && t - tracker.visibleSince >= 1000) {
                        tracker.qualified = true;
                        Telemetry.INSTANCE.emit(
                                "content_impression",
                                MapOps.plus(tracker.params,
                                        new KeyValue("visible_ms", t - tracker.visibleSince))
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
                if (activity.player != null && activity.cardLayout != null) {
                    final long duration = activity.player.getDuration();
                    if (duration > 0) {
                        // The progress bar comes from the card at index 1, if one exists.
                        final FeaturedCardBinding card = (FeaturedCardBinding) ListOps.getOrNull(1, activity.cards);
                        final ProgressBar progressBar = (card != null) ? card.progressBar : null;
                        if (progressBar != null) {
                            progressBar.setProgress(
                                    Numbers.atMost((int) (activity.player.getCurrentPosition() * 1000 / duration), 1000));
                        }
                        // Unless the playback state is 4 or the position has reached the duration,
                        // the banner is hidden; otherwise the label is shown.
                        if (activity.player.getPlaybackState() != 4 && activity.player.getCurrentPosition() < duration) {
                            activity.hideBanner();
                        } else {
                            activity.binding.label.setText(2131820754);
                            activity.binding.label.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // This reposts every 250 ms even when the player or layout is missing.
                activity.handler.postDelayed(this, 250);
                break;
            }
            default: {
                final PlayerActivity playerActivity = (PlayerActivity) target;
                playerActivity.updateProgressUi();
                playerActivity.updateWatchTracker();

                final long nowTime = SystemClock.uptimeMillis();
                // The UI refreshes every 500 ms, but the position is saved at most once per 5 s.
                if (nowTime - playerActivity.lastUpdateMs >= 5000L) {
                    playerActivity.savePlaybackPosition();
                    playerActivity.lastUpdateMs = nowTime;
                }

                playerActivity.handler.postDelayed(this, 500);
            }
        }
    }
}
