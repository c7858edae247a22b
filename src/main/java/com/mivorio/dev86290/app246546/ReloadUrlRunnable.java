/*
 * Holds a service and a URL so that a later run() calls reloadUrl on that service with that URL.
 */
package com.mivorio.dev86290.app246546;

/**
 * Runnable to (re)load an audio URL.
 */
final class ReloadUrlRunnable implements Runnable {
    final AudioService service;
    final String url;

    ReloadUrlRunnable(final AudioService service, final String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public final void run() {
        service.reloadUrl(url);
    }
}
