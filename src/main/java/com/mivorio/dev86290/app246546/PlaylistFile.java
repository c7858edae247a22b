/*
 * Converts a playlist between a JSON object and plain fields. read fills the fields from a private
 * file or an asset, write serializes them to a stream, and the Playlist constructor copies them
 * from a live playlist. Both directions use the same keys, with sourceName stored under "source"
 * and each item's SourceType name under "type". read loads the whole stream into memory before
 * parsing and moves state to RUNNING, then DONE or ERROR; a CANCELLED state set elsewhere stops it
 * without an exception.
 */
package com.mivorio.dev86290.app246546;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist as stored in a JSON file (such as Podcast4011_playlist.json in the app's files, or a
 * playlist source in the assets), with the time it was written. state tells how far reading or
 * writing got; another thread may set it to CANCELLED to stop a read.
 */
final class PlaylistFile {
    volatile JobState state = JobState.PENDING;
    /** When the file was written, in milliseconds since the epoch */
    long timestamp;
    String id = "";
    String title = "";
    String description = "";
    String imageUrl = "";
    String author = "";
    String category = "";
    String sourceName = "";
    String sourceClass = "";
    String assetFolder = "";
    RepeatMode repeatMode = RepeatMode.OFF;
    PlayOrder shuffleMode = PlayOrder.SEQUENTIAL;
    int currentIndex = -1;
    final List<AudioItem> items = new ArrayList<AudioItem>();

    PlaylistFile() {
    }

    PlaylistFile(final Playlist playlist) {
        id = playlist.getId();
        title = playlist.getTitle();
        description = playlist.getDescription();
        imageUrl = playlist.getImageUrl();
        author = playlist.getAuthor();
        category = playlist.getCategory();
        sourceName = playlist.getSourceName();
        sourceClass = playlist.getSourceClass();
        assetFolder = playlist.getAssetFolder();
        repeatMode = playlist.getRepeatMode();
        shuffleMode = playlist.getShuffleMode();
        currentIndex = playlist.getCurrentIndex();
        // The new list holds the playlist's AudioItem objects themselves; only the list is new.
        items.addAll(playlist.items);
    }

    final boolean isCancelled() {
        return state == JobState.CANCELLED;
    }

    /**
     * Reads the app's private file. A missing file throws FileNotFoundException; a file that is
     * not a playlist sets ERROR and throws IOException.
     */
    final void read(final Context context, final String filename) throws IOException {
        read(context.openFileInput(filename));
    }

    final void readAsset(final Context context, final String path) throws IOException {
        read(context.getAssets().open(path));
    }

    private void read(final InputStream in) throws IOException {
        // Cancelled before start: the stream is still closed, nothing is read, the fields keep
        // their values and no exception is thrown.
        if (state == JobState.CANCELLED) {
            in.close();
            return;
        }
        state = JobState.RUNNING;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            final byte[] buffer = new byte[8192];
            int n;
            // Reads in 8 KB chunks until end of stream; the whole file is held in memory for the
            // JSON parser.
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } catch (IOException e) {
            state = JobState.ERROR;
            throw e;
        } finally {
            in.close();
        }
        try {
            // Decodes as UTF-8, the same charset write() encodes with.
            final JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            // Missing keys fall back to defaults: 0 for the timestamp, "" for text, OFF and
            // SEQUENTIAL for the modes and -1 for currentIndex.
            timestamp = json.optLong("timestamp", 0L);
            id = json.optString("id", "");
            title = json.optString("title", "");
            description = json.optString("description", "");
            imageUrl = json.optString("imageUrl", "");
            author = json.optString("author", "");
            category = json.optString("category", "");
            sourceName = json.optString("source", "");
            sourceClass = json.optString("sourceClass", "");
            assetFolder = json.optString("assetFolder", "");
            // An unknown mode name makes valueOf throw IllegalArgumentException, which the catch
            // below turns into an IOException.
            repeatMode = RepeatMode.valueOf(json.optString("repeatMode", RepeatMode.OFF.name()));
            shuffleMode = PlayOrder.valueOf(json.optString("shuffleMode", PlayOrder.SEQUENTIAL.name()));
            currentIndex = json.optInt("currentIndex", -1);
            // A file with no items array reads as a playlist with no tracks. Items are added to
            // whatever the list already holds.
            final JSONArray tracks = json.optJSONArray("items");
            for (int i = 0; tracks != null && i < tracks.length(); i++) {
                // A cancel part way through keeps the fields and items read so far and returns
                // without an exception, with state left at CANCELLED.
                if (state == JobState.CANCELLED) {
                    return;
                }
                // An entry that is not a JSON object throws JSONException and fails the whole
                // read.
                final JSONObject track = tracks.getJSONObject(i);
                final AudioItemBuilder item = new AudioItemBuilder();
                item.title = track.optString("title", "");
                item.url = track.optString("url", "");
                // A track without a mediaId uses its URL, as PlaylistBuilder does for track
                // arrays.
                item.mediaId = track.optString("mediaId", item.url);
                item.sourceType = SourceType.fromString(track.optString("type", ""));
                item.artist = track.optString("artist", "");
                item.album = track.optString("album", "");
                item.artwork = track.optString("artwork", "");
                item.duration = track.optInt("duration", 0);
                item.description = track.optString("description", "");
                item.pubDate = track.optString("pubDate", "");
                items.add(item.build());
            }
        } catch (JSONException e) {
            state = JobState.ERROR;
            throw new IOException("Not a playlist file: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            state = JobState.ERROR;
            throw new IOException("Not a playlist file: " + e.getMessage());
        }
        // Keeps CANCELLED when the cancel came after the last item was read.
        if (state != JobState.CANCELLED) {
            state = JobState.DONE;
        }
    }

    /**
     * Writes the playlist as UTF-8 JSON, stamped with the current time.
     */
    final void write(final DataOutputStream out) throws IOException {
        // The stamp is also kept in this object, so timestamp matches what was written.
        timestamp = System.currentTimeMillis();
        try {
            final JSONObject json = new JSONObject();
            json.put("timestamp", timestamp);
            json.put("id", id);
            json.put("title", title);
            json.put("description", description);
            json.put("imageUrl", imageUrl);
            json.put("author", author);
            json.put("category", category);
            json.put("source", sourceName);
            json.put("sourceClass", sourceClass);
            json.put("assetFolder", assetFolder);
            json.put("repeatMode", repeatMode.name());
            json.put("shuffleMode", shuffleMode.name());
            json.put("currentIndex", currentIndex);
            final JSONArray tracks = new JSONArray();
            for (AudioItem item : items) {
                final JSONObject track = new JSONObject();
                track.put("title", item.title);
                track.put("url", item.url);
                track.put("mediaId", item.mediaId);
                track.put("type", item.sourceType.name());
                track.put("artist", item.artist);
                track.put("album", item.album);
                track.put("artwork", item.artwork);
                track.put("duration", item.duration);
                track.put("description", item.description);
                track.put("pubDate", item.pubDate);
                tracks.put(track);
            }
            json.put("items", tracks);
            // Only writes the bytes; flushing and closing are left to the caller's stream.
            out.write(json.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            // Turned into IOException, the one checked exception callers of write handle.
            throw new IOException(e.getMessage());
        }
    }
}
