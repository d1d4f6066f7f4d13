package app.categories.search;

import android.view.SurfaceView;
import android.window.SurfaceSyncGroup;

import tv.dalneno.R;
import tv.dalneno.ui.PlayerActivity;

public abstract class PlayerTransitions {
    /**
     * Type 0 is the opening transition in Activity.overrideActivityTransition.
     */
    public static void applyEnterTransition(PlayerActivity playerActivity) {
        playerActivity.overrideActivityTransition(0, R.anim.fade_in, R.anim.keep);
    }

    public static void applyExitTransition(PlayerActivity playerActivity) {
        // Type 1 is the closing transition, with its own animation pair.
        playerActivity.overrideActivityTransition(1, R.anim.hold, R.anim.fade_out);
    }

    public static SurfaceSyncGroup createSurfaceSyncGroup() {
        return new SurfaceSyncGroup("exo-sync-b-334901521");
    }

    public static void setSurfaceLifecycle(SurfaceView surfaceView) {
        // 2 ties the surface to window attachment instead of visibility.
        surfaceView.setSurfaceLifecycle(2);
    }
}
