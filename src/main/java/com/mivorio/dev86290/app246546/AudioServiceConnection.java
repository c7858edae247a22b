package com.mivorio.dev86290.app246546;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Defines callbacks for service binding, passed to bindService().
 */
final class AudioServiceConnection implements ServiceConnection {
    final AudioService service;

    AudioServiceConnection(AudioService service) {
        this.service = service;
    }

    /**
     * The parameter named service shadows the field, hence this.service. The binder must be a
     * ServiceBinder, or the cast throws.
     */
    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // We've bound to AudioCacheService, cast the IBinder and get the service instance
        this.service.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // set the connected state
        this.service.cacheServiceBound = true;
    }

    /**
     * Both fields are cleared, so callers must check cacheServiceBound or null before using
     * cacheService.
     */
    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        service.cacheServiceBound = false;
        service.cacheService = null;
    }
}
