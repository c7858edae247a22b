/*
 * Runs on the IntentService worker thread. It takes the parcelled map and the file name from the
 * intent and writes the map with AudioCacheMap.writeTo into the app's private storage, replacing
 * any earlier file. It always ends with one broadcast whose action ends in the result. The file is
 * written in full even when the service is stopped meanwhile; cancelled only changes the reported
 * result to CANCELLED.
 */
package com.mivorio.dev86290.app246546;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap given as AUDIO_CACHE to the app's private file named FILENAME, then
 * broadcasts SAVED, CANCELLED (the service was stopped meanwhile) or ERROR with that FILENAME.
 */
public class AudioCacheSaver extends IntentService {
    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.mivorio.dev86290.app246546.extra.AUDIO_CACHE");
        // Stays ERROR for a missing name, a missing map or a failed write.
        String result = "ERROR";
        if (fileName != null && fileName.length() > 0 && map != null) {
            try {
                DataOutputStream out = new DataOutputStream(openFileOutput(fileName, Context.MODE_PRIVATE));
                try {
                    map.writeTo(out);
                } finally {
                    out.close();
                }
                if (cancelled) {
                    result = "CANCELLED";
                } else {
                    result = "SAVED";
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The action is the fixed prefix plus the result, e.g. the prefix followed by SAVED.
        Intent done = new Intent("com.mivorio.dev86290.app246546.AudioCacheSaver.broadcast." + result);
        done.addCategory(Intent.CATEGORY_DEFAULT);
        done.putExtra("com.mivorio.dev86290.app246546.extra.FILENAME", fileName);
        sendBroadcast(done);
    }
}
