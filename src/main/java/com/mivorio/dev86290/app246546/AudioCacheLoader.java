/*
 * Runs on the IntentService worker thread, handling one request at a time. It reads the file named
 * in FILENAME from the app's private files with AudioCacheMap.readFrom, then broadcasts the
 * outcome. The cancelled flag is set in onDestroy and checked only after reading. So a stopped
 * load still finishes its read, but it is reported as CANCELLED instead of LOADED.
 */
package com.mivorio.dev86290.app246546;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the AudioCacheMap saved by AudioCacheSaver under FILENAME and broadcasts LOADED with it as
 * AUDIO_CACHE, CANCELLED (the service was stopped meanwhile) or ERROR, each with that FILENAME.
 * A file that was never saved loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FILENAME");
        AudioCacheMap map = null;
        // A missing or empty name loads nothing, so the broadcast is ERROR, carrying that same
        // name.
        if (fileName != null && fileName.length() > 0) {
            File file = getFileStreamPath(fileName);
            // A file that doesn't exist means nothing was saved yet, which is not a failure.
            if (!file.exists()) {
                map = new AudioCacheMap();
            } else {
                try {
                    DataInputStream in = new DataInputStream(new FileInputStream(file));
                    try {
                        map = AudioCacheMap.readFrom(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    // An I/O failure leaves map null, and the result is ERROR.
                    e.printStackTrace();
                }
            }
        }
        Intent done = new Intent();
        done.addCategory(Intent.CATEGORY_DEFAULT);
        done.putExtra("com.mivorio.dev86290.app246546.extra.FILENAME", fileName);
        // Cancelled wins even over a read that succeeded.
        if (cancelled) {
            done.setAction("com.mivorio.dev86290.app246546.AudioCacheLoader.broadcast.CANCELLED");
        } else if (map != null) {
            done.setAction("com.mivorio.dev86290.app246546.AudioCacheLoader.broadcast.LOADED");
            done.putExtra("com.mivorio.dev86290.app246546.extra.AUDIO_CACHE", map);
        } else {
            done.setAction("com.mivorio.dev86290.app246546.AudioCacheLoader.broadcast.ERROR");
        }
        sendBroadcast(done);
    }
}
