package com.mivorio.dev86290.app246546;

/**
 * Runnable that runs {@link PeriodicTask#task} regularly.
 */
final class PeriodicTickRunnable implements Runnable {
    final PeriodicTask owner;

    PeriodicTickRunnable(PeriodicTask owner) {
        this.owner = owner;
    }

    /**
     * Each run reposts itself intervalMs after the task returns. Setting task to null stops the
     * chain.
     */
    @Override
    public final void run() {
        // invoke task
        if (owner.task != null) {
            owner.task.run();
            // chain task
            owner.handler.postDelayed(owner.tick, owner.intervalMs);
        }
    }
}
