package com.mivorio.dev86290.app246546;

/**
 * Runnable that runs the periodic task of the {@link AudioService}.
 */
final class ServiceTaskRunnable implements Runnable {
    final AudioService service;

    ServiceTaskRunnable(AudioService service) {
        this.service = service;
    }

    /**
     * Runs one service tick per execution.
     */
    @Override
    public final void run() {
        service.tick();
    }
}
