package task;

import tv.dalneno.ui.TvScrollView;

/**
 * Posted task; kind 18 (the only kind the app uses) centres the focused view of a TvScrollView.
 */
public final class SettleTask implements Runnable {
    public final int kind;
    public final Object target;

    public SettleTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        TvScrollView.settle((TvScrollView) this.target);
    }
}
