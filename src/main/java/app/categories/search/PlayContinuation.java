/*
 * Continuation for PlaybackResumer.resumePlayback, whose fields keep the activity, progress entry,
 * trace, drama and a spilled value across a suspension. On resume it stores the result, sets
 * label's sign bit, and re-enters resumePlayback with null arguments and itself.
 */
package app.categories.search;

import android.app.Activity;

import app.coroutine.Continuation;
import continuation.ContinuationImpl;
import tv.dalneno.data.Drama;
import tv.dalneno.data.PlayTrace;
import tv.dalneno.ui.WatchProgress$Entry;

public final class PlayContinuation extends ContinuationImpl {
    public final PlaybackResumer resumer;
    public Object result;
    public int label;
    public Activity activity;
    public WatchProgress$Entry entry;
    public PlayTrace trace;
    public Drama drama;
    public Object spilledValue;

    public PlayContinuation(PlaybackResumer playbackResumer, Continuation continuation) {
        super(continuation);
        this.resumer = playbackResumer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object resumePlayback;
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        resumePlayback = this.resumer.resumePlayback(null, null, null, this);
        return resumePlayback;
    }
}
