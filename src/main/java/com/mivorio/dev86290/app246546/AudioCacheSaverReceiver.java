/*
 * Handles the cache saver's SAVED, CANCELLED and ERROR broadcasts for AudioCacheService, accepting
 * only a reply whose file name extra equals service.savingFileName. In all three cases it clears
 * the saving state and then, if requestPlayback left a pendingFileName, starts that load. A switch
 * to another cache file therefore runs save-then-load in order whether the save succeeded, was
 * cancelled or failed. SAVED and CANCELLED pass the file name on in the outgoing broadcast; ERROR
 * sends the generic error.
 */
package com.mivorio.dev86290.app246546;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        if ("com.mivorio.dev86290.app246546.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FILENAME");
            // A reply for any other name, e.g. an older save replaced by a newer saveCache call,
            // is ignored.
            if (fileName != null && fileName.equals(service.savingFileName)) {
                service.broadcastSaved(fileName);
                service.saving = false;
                service.savingFileName = "";
                // Handle pending load request after saving finished
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    // loadCache clears pendingFileName itself when it starts the load; the next
                    // assignment also clears it when loadCache returns early, e.g. because the
                    // same name is already loading.
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        } else if ("com.mivorio.dev86290.app246546.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFileName)) {
                // broadcast cancelled intent
                service.broadcastCancelled(fileName);
                service.saving = false;
                service.savingFileName = "";
                // Handle pending load request after saving finished
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    // A cancelled save still releases the queued load, the same as after SAVED.
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        } else if ("com.mivorio.dev86290.app246546.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFileName)) {
                // broadcast error intent
                service.broadcastError();
                service.saving = false;
                service.savingFileName = "";
                // Handle pending load request after saving finished
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    // A failed save also releases the queued load, so a playback switch is not
                    // blocked by a save error.
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }
    }
  }
