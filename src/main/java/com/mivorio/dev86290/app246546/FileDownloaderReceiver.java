/*
 * Applies the file downloader's DOWNLOADING, DOWNLOADED, CANCELLED and ERROR broadcasts to item
 * statuses in the service's current map, then announces progress, completion and errors as
 * AudioCache broadcasts. Each branch first needs a non-empty FROM_URI that the map already knows
 * through hasItem, so broadcasts for URLs that startDownload never queued are ignored. An item
 * therefore goes from QUEUED, set by startDownload, to DOWNLOADING and then to DOWNLOADED,
 * CANCELLED or ERROR here.
 */
package com.mivorio.dev86290.app246546;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        if ("com.mivorio.dev86290.app246546.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            final String fromURI = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FROM_URI");
            // check if request is registered
            if (fromURI != null && fromURI.length() > 0) {
                // service.cache is used without a null check; it becomes null only in onDestroy,
                // which unregisters this receiver before that.
                if (service.cache.hasItem(fromURI)) {
                    // get path from intent
                    final String path = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.TO_PATH");
                    // mark as downloading
                    service.cache.setItemStatus(fromURI, CacheStatus.DOWNLOADING);
                    // The path passed on comes from the broadcast, not from the path stored on the
                    // item.
                    service.broadcastDownloading(fromURI, path);
                }
            }
        }

        // This chain begins with a separate if, apart from the DOWNLOADING test above; since the
        // actions differ, at most one branch runs for a broadcast.
        if ("com.mivorio.dev86290.app246546.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            final String fromURI = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FROM_URI");
            // check if request is registered
            if (fromURI != null && fromURI.length() > 0) {
                if (service.cache.hasItem(fromURI)) {
                    // get path from intent
                    final String path = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.TO_PATH");
                    // mark as downloaded
                    service.cache.setItemDownloaded(fromURI, true);
                    service.cache.setItemStatus(fromURI, CacheStatus.DOWNLOADED);
                    // autoPlay defaults to false when the extra is absent and is passed on
                    // unchanged in the DOWNLOADED broadcast.
                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev86290.app246546.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(fromURI, path, autoPlay);
                }
            }
        } else if ("com.mivorio.dev86290.app246546.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String fromURI = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FROM_URI");
            // check if request is registered
            if (fromURI != null && fromURI.length() > 0) {
                // A cancelled download only changes the item status; this branch sends no
                // AudioCache broadcast.
                if (service.cache.hasItem(fromURI)) {
                    // mark as cancelled
                    service.cache.setItemStatus(fromURI, CacheStatus.CANCELLED);
                }
            }
        } else if ("com.mivorio.dev86290.app246546.FileDownloader.broadcast.ERROR".equals(action)) {
            final String fromURI = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FROM_URI");
            // check if request is registered
            if (fromURI != null && fromURI.length() > 0) {
                if (service.cache.hasItem(fromURI)) {
                    // mark as error
                    service.cache.setItemStatus(fromURI, CacheStatus.ERROR);
                    // check for error message
                    String msg = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.ERROR_MESSAGE");
                    // A non-empty ERROR_MESSAGE selects broadcastFileError; a missing or empty one
                    // sends the generic error with an empty FILE extra.
                    if (msg != null && msg.length() > 0) {
                        service.broadcastFileError (msg);
                    } else {
                        // broadcast error intent
                        service.broadcastError();
                    }

                }
            }
        }
    }
  }
