/*
 * Background service that copies one AudioItem's sound into the media store and makes it the
 * default ringtone, notification or alarm sound. onHandleIntent reads the item, its asset folder
 * and the type from the intent, and copyToMediaStore opens the audio through openAudio. It then
 * writes a media-store entry in the folder matching the type. The returned URI becomes the default
 * sound, and an IOException anywhere along the way becomes an ERROR broadcast carrying the
 * exception's text.
 */
package com.mivorio.dev86290.app246546;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Copies an item's audio into the media store (on external storage) and makes it the
 * default sound of the given RingtoneManager type. Broadcasts RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra("com.mivorio.dev86290.app246546.SetRingtoneService.AUDIO_ITEM");
        String folder = intent.getStringExtra("com.mivorio.dev86290.app246546.SetRingtoneService.AUDIO_FOLDER");
        // A missing type falls back to TYPE_RINGTONE.
        int type = intent.getIntExtra("com.mivorio.dev86290.app246546.SetRingtoneService.RINGTONE_TYPE",
                RingtoneManager.TYPE_RINGTONE);
        Intent result;
        try {
            Uri uri = copyToMediaStore(item, folder, type);
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            result = new Intent("com.mivorio.dev86290.app246546.SetRingtoneService.RINGTONE_SET");
        } catch (IOException e) {
            result = new Intent("com.mivorio.dev86290.app246546.SetRingtoneService.ERROR");
            result.putExtra("com.mivorio.dev86290.app246546.extra.ERROR_MESSAGE", e.toString());
        }
        // A broadcast matches a receiver only if every category it carries is listed in that
        // receiver's filter, so receivers must list CATEGORY_DEFAULT.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(result);
    }

    // The item's audio: an asset of the playlist's folder, a file on the device, the cache's
    // download of a remote item, or else the remote item itself.
    private InputStream openAudio(AudioItem item, String folder) throws IOException {
        String url = item.getUrl();
        if (item.isAsset()) {
            // Assets are named relative to the playlist's folder, e.g. folder "sounds" and URL
            // "bell.mp3" open "sounds/bell.mp3"; a null or empty folder uses the URL alone.
            String path = ((folder != null) && (folder.length() > 0)) ? folder + "/" + url : url;
            return getAssets().open(path);
        } else if (item.isLocalFile()) {
            return new FileInputStream(url);
        }
        // A remote item already downloaded sits at the path AudioCacheMap gives for its URL, and
        // reading that file avoids the network.
        File cached = new File(new AudioCacheMap().createItemPath(url));
        if (cached.exists()) {
            return new FileInputStream(cached);
        }
        // Last resort: the remote URL is streamed directly.
        return new URL(url).openStream();
    }

    // Android 10 on places media files itself: the copy is written through the media store
    private Uri copyToMediaStore(AudioItem item, String folder, int type) throws IOException {
        // Ringtones is used for TYPE_RINGTONE and for any type other than notification or alarm.
        String dirName = Environment.DIRECTORY_RINGTONES;
        if (type == RingtoneManager.TYPE_NOTIFICATION) {
            dirName = Environment.DIRECTORY_NOTIFICATIONS;
        } else if (type == RingtoneManager.TYPE_ALARM) {
            dirName = Environment.DIRECTORY_ALARMS;
        }
        // The file name is the URL's last path segment; the MIME type is guessed from its
        // extension and falls back to audio/mpeg.
        String name = Uri.parse(item.getUrl()).getLastPathSegment();
        String mimeType = URLConnection.guessContentTypeFromName(name);
        String title = item.getTitle();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, ((title != null) && (title.length() > 0)) ? title : name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, (mimeType != null) ? mimeType : "audio/mpeg");
        // At most one of the three flags is set, the one matching the type, so the sound appears
        // only in that system picker.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        InputStream in = openAudio(item, folder);
        Uri uri;
        OutputStream out;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, dirName + "/");
                // The entry is inserted first, and the audio is then written through the URI the
                // media store returns.
                uri = insert(values);
                out = getContentResolver().openOutputStream(uri);
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(dirName);
                dir.mkdirs();
                File file = new File(dir, name);
                // Before Android 10 the entry points at a file the service writes itself, so DATA
                // carries its absolute path.
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                out = new FileOutputStream(file);
                uri = insert(values);
            }
            try {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The output is closed before the input; both are closed even when the copy
                // throws.
                out.close();
            }
        } finally {
            in.close();
        }
        return uri;
    }

    private Uri insert(ContentValues values) throws IOException {
        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // A null URI means the row was not created; turning it into an IOException sends the ERROR
        // broadcast instead of passing null on as the default sound.
        if (uri == null) {
            throw new IOException("The media store refused " + values);
        }
        return uri;
    }
}
