/*
 * Keeps the cache state of each URL as an immutable CacheItem, in insertion order, and replaces
 * the whole entry on every change. Each setter copies the current item into a CacheItemBuilder,
 * changes fields, builds a new item and puts it back. Readers answer an unknown URL with defaults
 * (empty item, NONE, -1, empty path) rather than null. Entries travel two ways: as a Parcel, to
 * hand the map to AudioCacheSaver in an intent, and as a stream written by writeTo and read by
 * readFrom. The two layouts differ, so neither can read the other.
 */
package com.mivorio.dev86290.app246546;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache map behind AudioCacheService: one {@link CacheItem} per episode URL. Setters create
 * the entry when it is missing; every change of an entry's status is reported to the listener.
 * Methods are synchronized because the saver may write the map out while the main thread updates it.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

    /** Placeholder map; AudioCacheService replaces it with a fresh one on create. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Relative to external storage; getCacheFolder joins it to the storage root on every call.
     */
    private static final String CACHE_FOLDER = "Android/data/com.mivorio.dev86290.app246546/cache";

    /**
     * LinkedHashMap keeps insertion order, so both writers emit entries oldest first and a read
     * rebuilds the same order; replacing an existing key keeps its place.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Reads what writeToParcel wrote: the count, then each entry's URL followed by the item's own
     * parcel form. The new map starts with no listener.
     */
    AudioCacheMap(Parcel in) {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String id = in.readString();
            items.put(id, new CacheItem(in));
        }
    }

    @Override
    public synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized CacheItem getItem(String id) {
        CacheItem item = items.get(id);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public synchronized CacheStatus getItemStatus(String id) {
        CacheItem item = items.get(id);
        // Also NONE for an entry whose status was never set, since a builder can leave status
        // null.
        return (item != null && item.status != null) ? item.status : CacheStatus.NONE;
    }

    @Override
    public synchronized int getItemPosition(String id) {
        CacheItem item = items.get(id);
        // -1 means there is no entry; AudioService clamps it to 0 before seeking.
        return item != null ? item.position : -1;
    }

    @Override
    public synchronized boolean hasItem(String id) {
        // True even for an entry that holds only defaults, unlike isCached.
        return items.containsKey(id);
    }

    @Override
    public synchronized boolean isCached(String id) {
        CacheItem item = items.get(id);
        return item != null && item.downloaded;
    }

    @Override
    public void setItemStatus(String id, CacheStatus status) {
        CacheItemBuilder builder = builderFor(id);
        builder.status = status;
        put(id, builder);
    }

    @Override
    public void setItemProgress(String id, int position, CacheStatus status) {
        CacheItemBuilder builder = builderFor(id);
        builder.position = position;
        builder.status = status;
        put(id, builder);
    }

    @Override
    public void setItemPosition(String id, int position) {
        CacheItemBuilder builder = builderFor(id);
        builder.position = position;
        put(id, builder);
    }

    @Override
    public void setItemPath(String id, String path) {
        CacheItemBuilder builder = builderFor(id);
        // Null becomes empty, so getItemFileName and writeUTF always get a string; writeUTF throws
        // on null.
        builder.path = path != null ? path : "";
        put(id, builder);
    }

    @Override
    public void setItemDownloaded(String id, boolean downloaded) {
        CacheItemBuilder builder = builderFor(id);
        builder.downloaded = downloaded;
        put(id, builder);
    }

    @Override
    public String getCacheFolder() {
        return new File(Environment.getExternalStorageDirectory(), CACHE_FOLDER).getPath();
    }

    @Override
    public synchronized String getItemPath(String id) {
        CacheItem item = items.get(id);
        return item != null ? item.path : "";
    }

    /**
     * The name of the item's file, without its folder; empty for an item without a file.
     */
    @Override
    public synchronized String getItemFileName(String id) {
        CacheItem item = items.get(id);
        // e.g. a path ending in cache/episode1.mp3 gives episode1.mp3.
        return (item != null && item.path.length() > 0) ? new File(item.path).getName() : "";
    }

    /**
     * A file in the cache folder named after the URL's last path segment ("audio" when it has
     * none), e.g. episode1.mp3.
     */
    @Override
    public String createItemPath(String id) {
        // The last path segment leaves out any query string.
        String name = Uri.parse(id).getLastPathSegment();
        // A URL with no path segments gives null here.
        if (name == null || name.length() == 0) {
            name = "audio";
        }
        return new File(getCacheFolder(), name).getPath();
    }

    /**
     * Copies the existing item so the fields the setter doesn't touch keep their values; a missing
     * URL starts from the builder's defaults.
     */
    private synchronized CacheItemBuilder builderFor(String id) {
        CacheItem item = items.get(id);
        return item != null ? new CacheItemBuilder(item) : new CacheItemBuilder();
    }

    private void put(String id, CacheItemBuilder builder) {
        // The item is built outside the lock; only the swap and the reads of the old status and
        // the listener need it.
        CacheItem item = builder.build();
        CacheStatus oldStatus;
        CacheListener statusListener;
        synchronized (this) {
            CacheItem old = items.put(id, item);
            // A new entry counts as having a null old status, so its first non-null status is
            // always reported.
            oldStatus = old != null ? old.status : null;
            statusListener = listener;
        }
        // outside the lock: the listener broadcasts and may call back into the map
        if (statusListener != null && item.status != null && item.status != oldStatus) {
            statusListener.onStatusChanged(id, item.status);
        }
    }

    /**
     * The file form used by AudioCacheSaver and AudioCacheLoader: the count, then per entry its
     * URL, path, position, status name ("" for none) and downloaded flag.
     */
    synchronized void writeTo(DataOutputStream out) throws IOException {
        // The count goes first so readFrom knows how many entries follow.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.path);
            out.writeInt(item.position);
            // A null status is written as an empty string and read back as null; any other status
            // is written as its enum name, which valueOf must match exactly.
            out.writeUTF(item.status != null ? item.status.name() : "");
            out.writeBoolean(item.downloaded);
        }
    }

    /**
     * Not synchronized, because the map is new and not yet shared. Entries go straight into items,
     * so no listener is told.
     */
    static AudioCacheMap readFrom(DataInputStream in) throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String id = in.readUTF();
            CacheItemBuilder builder = new CacheItemBuilder();
            builder.path = in.readUTF();
            builder.position = in.readInt();
            String status = in.readUTF();
            builder.status = status.length() > 0 ? CacheStatus.valueOf(status) : null;
            builder.downloaded = in.readBoolean();
            map.items.put(id, builder.build());
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        // The same count-then-entries shape that the Parcel constructor reads; the two must change
        // together.
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            dest.writeString(entry.getKey());
            entry.getValue().writeToParcel(dest, flags);
        }
    }
}
