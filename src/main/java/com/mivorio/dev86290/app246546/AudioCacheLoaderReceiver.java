/*
 * Listens on behalf of AudioCacheService for the cache loader's LOADED, CANCELLED and ERROR
 * broadcasts and writes the outcome straight into the service's package-visible fields. A reply
 * counts only when its file name extra equals service.loadingFileName, so replies for a superseded
 * or finished load are dropped. Each accepted reply clears loading and loadingFileName, which lets
 * the next loadCache call start for any name.
 */
package com.mivorio.dev86290.app246546;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver {

    /**
     * Service whose fields this receiver reads and changes; it is handed in by
     * AudioCacheService.onCreate.
     */
    final AudioCacheService service;

    public AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        if ("com.mivorio.dev86290.app246546.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FILENAME");
            // A null name and a mismatch both fall through silently; e.g. after a cancel has reset
            // loadingFileName to "", a late LOADED for "a.dat" is ignored.
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                // take the loaded cache
                service.loadedFileName = fileName;
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app246546.extra.AUDIO_CACHE");
                // The load that requestPlayback was waiting for has arrived, so the pending name
                // is cleared to keep the saver receiver from starting the same load again.
                if (fileName.equals(service.pendingFileName)) {
                    service.pendingFileName = "";
                }
                // set listener on the loaded cache
                service.cache.setListener(new CacheLoadListener(this));
                // broadcast loaded intent
                service.broadcastLoaded (fileName);
                // Both fields are reset only on an accepted reply, so while a load is outstanding
                // loadCache refuses a second request for the same name.
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("com.mivorio.dev86290.app246546.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                // broadcast cancelled intent
                service.broadcastCancelled(fileName);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("com.mivorio.dev86290.app246546.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                // broadcast error intent
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }
  }
