/*
 * Reports a load's outcome: a LoadResult on success, a LoadError on failure.
 */
package callback;

import loading.LoadError;
import events.LoadResult;

public interface ItemCallback {
    void onLoaded(LoadResult result);
    void onError(LoadError error);
}
