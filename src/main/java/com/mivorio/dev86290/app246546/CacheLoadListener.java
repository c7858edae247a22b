/*
 * Relays each cache status change to the receiver's service. The change is always broadcast first,
 * and then it is passed to the service's listener only when one is set.
 */
package com.mivorio.dev86290.app246546;

/**
 * Forwards cache status changes to the service's broadcast and its listener.
 */
final class CacheLoadListener implements CacheListener {
    final AudioCacheLoaderReceiver receiver;

    CacheLoadListener(AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onStatusChanged(String key, CacheStatus status) {
        receiver.service.broadcastStatusChange(key, status);
        if (receiver.service.listener != null) {
            receiver.service.listener.onStatusChanged(key, status);
        }
    }
}
