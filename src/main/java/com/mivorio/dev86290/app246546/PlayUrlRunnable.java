/*
 * Holds a service and a URL so that a later run() calls playUrl on that service with that URL.
 */
package com.mivorio.dev86290.app246546;

/**
 * Runnable to play an audio URL.
 */
final class PlayUrlRunnable implements Runnable {
    final AudioService service;
    final String url;

    PlayUrlRunnable(final AudioService service, final String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public final void run() {
        service.playUrl(url);
    }
}
