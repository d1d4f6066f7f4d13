/*
 * Static helpers for the player: the fade animations used when the activity opens and closes,
 * creation of a SurfaceSyncGroup, and setting a SurfaceView's surface lifecycle.
 */
package app.categories.search;

import android.app.Activity;
import android.view.SurfaceView;
import android.window.SurfaceSyncGroup;

import tv.dalneno.R;
import tv.dalneno.ui.PlayerActivity;

public abstract class PlayerTransitions {
    public static void applyEnterTransition(PlayerActivity playerActivity) {
        // overrideActivityTransition exists only from Android API 34, so callers reach this only
        // on such devices.
        playerActivity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, R.anim.fade_in, R.anim.keep);
    }

    public static void applyExitTransition(PlayerActivity playerActivity) {
        playerActivity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, R.anim.hold, R.anim.fade_out);
    }

    public static SurfaceSyncGroup createSurfaceSyncGroup() {
        return new SurfaceSyncGroup("exo-sync-b-334901521");
    }

    public static void setSurfaceLifecycle(SurfaceView surfaceView) {
        // With this mode the surface is kept while the view is attached instead of being released
        // when the view becomes invisible.
        surfaceView.setSurfaceLifecycle(SurfaceView.SURFACE_LIFECYCLE_FOLLOWS_ATTACHMENT);
    }
}
