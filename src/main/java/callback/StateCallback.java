/*
 * Notifies when a load starts and when it stops, passing the LoadResult both times.
 */
package callback;

import events.LoadResult;

public interface StateCallback {
    void onStart(LoadResult result);
    void onStop(LoadResult result);
}
