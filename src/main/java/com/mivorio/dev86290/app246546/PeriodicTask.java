package com.mivorio.dev86290.app246546;

import android.os.Handler;

/**
 * Represents a periodic task. Use this class to run code at regular intervals.
 */
public final class PeriodicTask {
    boolean running;
    int intervalMs = 500;
    Runnable task;
    Runnable tick;
    Handler handler;

    /**
     * The Handler binds to the Looper of the constructing thread. A null task leaves tick unset.
     */
    public PeriodicTask(Runnable task) {
        if (null != task) {
            this.task = task;
            tick = new PeriodicTickRunnable(this);
        }
        handler = new Handler();
    }

}
