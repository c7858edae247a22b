/*
 * Holds one podcast playlist: fixed descriptive fields and a track list, plus playback state
 * (current index, playback state, repeat and play order modes) guarded by the object's monitor.
 * Instances come from PlaylistBuilder, from a PlaylistFile read from storage, or from a Parcel.
 * writeToParcel must write fields in the same order the Parcel constructor reads them. moveToNext
 * and moveToPrevious step the current index through play order, using a shuffle permutation that
 * is built on first use and dropped by setShuffleMode. The comparison helpers go by id and by
 * AudioItem.areEqual, not by equals.
 */
package com.mivorio.dev86290.app246546;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of episodes with the player's place in it: the current index, the playback
 * state, and the repeat and play order modes that decide where moveToNext goes.
 */
public final class Playlist implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PlaylistCreator();

    private static final String TAG = "Playlist";

    final String id;
    final String title;
    final String description;
    final String imageUrl;
    final String author;
    final String category;
    /** The playlist source it was built from, e.g. "Podcast4011/podcast_playlist_246546_86290_4011" */
    final String sourceName;
    /** Class name of the activity that shows the playlist's items */
    final String sourceClass;
    /** Asset folder that asset items' paths are relative to */
    final String assetFolder;
    /**
     * The builder constructor keeps the list it is given, while the file and Parcel constructors
     * fill a list of their own; a change in its size makes getShuffleOrder build a new order.
     */
    final List<AudioItem> items;

    /**
     * -1 means no current track; the setters and move methods keep it at -1 or a valid index,
     * while the Parcel constructor takes the written value as it is.
     */
    private int currentIndex = -1;
    private PlaybackState playbackState = PlaybackState.Stopped;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayOrder shuffleMode = PlayOrder.SEQUENTIAL;
    /** Indices in play order for PlayOrder.SHUFFLE; made when first needed */
    private int[] shuffleOrder;

    /**
     * Starts with no current track and the Stopped state; only the descriptive fields and the two
     * modes come from the builder.
     */
    Playlist(final PlaylistBuilder builder, final List<AudioItem> tracks) {
        id = builder.id;
        title = builder.title;
        description = builder.description;
        imageUrl = builder.imageUrl;
        author = builder.author;
        category = builder.category;
        sourceName = builder.source;
        sourceClass = builder.detailActivity;
        assetFolder = builder.assetFolder;
        items = tracks;
        repeatMode = builder.repeatMode;
        shuffleMode = builder.shuffleMode;
    }

    /**
     * A playlist as read from a playlist file. The context is not kept.
     */
    Playlist(final PlaylistFile file, final Context context) {
        id = file.id;
        title = file.title;
        description = file.description;
        imageUrl = file.imageUrl;
        author = file.author;
        category = file.category;
        sourceName = file.sourceName;
        sourceClass = file.sourceClass;
        assetFolder = file.assetFolder;
        items = new ArrayList<AudioItem>(file.items);
        repeatMode = file.repeatMode;
        shuffleMode = file.shuffleMode;
        // A stored index outside the copied items, such as 5 for a three item list, is dropped and
        // the playlist starts with no current track.
        if (isValidIndex(file.currentIndex)) {
            currentIndex = file.currentIndex;
        }
    }

    Playlist(final Parcel source) {
        id = source.readString();
        title = source.readString();
        description = source.readString();
        imageUrl = source.readString();
        author = source.readString();
        category = source.readString();
        sourceName = source.readString();
        sourceClass = source.readString();
        assetFolder = source.readString();
        items = new ArrayList<AudioItem>();
        source.readTypedList(items, AudioItem.CREATOR);
        currentIndex = source.readInt();
        // The enums travel as their names, so a name that no constant has makes valueOf throw
        // IllegalArgumentException.
        playbackState = PlaybackState.valueOf(source.readString());
        repeatMode = RepeatMode.valueOf(source.readString());
        shuffleMode = PlayOrder.valueOf(source.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Parcel values are positional, so this order must match the Parcel constructor exactly;
        // shuffleOrder is not written, so a restored SHUFFLE playlist draws a new order.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeString(author);
        dest.writeString(category);
        dest.writeString(sourceName);
        dest.writeString(sourceClass);
        dest.writeString(assetFolder);
        dest.writeTypedList(items);
        dest.writeInt(currentIndex);
        dest.writeString(playbackState.name());
        dest.writeString(repeatMode.name());
        dest.writeString(shuffleMode.name());
    }

    /**
     * True when the app lists its episodes in the track arrays, so the playlist manager can
     * expand the playlist from them.
     */
    static boolean isExpandable(final Context context) {
        return context.getResources().getStringArray(R.array.Podcast4011_track_files).length > 0;
    }

    static boolean isDebugEnabled() {
        // Debug output follows the Android log level set for the "Playlist" tag.
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public final String getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    public final String getDescription() {
        return description;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final String getAuthor() {
        return author;
    }

    public final String getCategory() {
        return category;
    }

    public final String getSourceName() {
        return sourceName;
    }

    public final String getSourceClass() {
        return sourceClass;
    }

    public final String getAssetFolder() {
        return assetFolder;
    }

    public final int getCount() {
        return items.size();
    }

    public final boolean isValidIndex(final int index) {
        return index >= 0 && index < items.size();
    }

    /**
     * Null for an index outside the list.
     */
    public final AudioItem getItem(final int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /**
     * The item's URL, or null for an index outside the list.
     */
    public final String getUri(final int index) {
        final AudioItem item = getItem(index);
        return (item != null) ? item.getUrl() : null;
    }

    /**
     * Index of an item equal in every field (AudioItem.areEqual), or -1.
     */
    public final int indexOf(final AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (AudioItem.areEqual(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of the first item with this URL, or -1.
     */
    public final int indexOfUri(final String uri) {
        if (uri != null) {
            for (int i = 0; i < items.size(); i++) {
                if (uri.equals(items.get(i).getUrl())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final synchronized int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * An index outside the list (such as -1) means no current item.
     */
    public final synchronized void setCurrentIndex(final int index) {
        // For example, with 3 items both 3 and -5 clear the current track.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public final synchronized boolean isCurrentIndex(final int index) {
        // -1 is excluded so that asking about index -1 with no current track gives false rather
        // than true.
        return index != -1 && index == currentIndex;
    }

    public final synchronized AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public final synchronized PlaybackState getPlaybackState() {
        return playbackState;
    }

    public final synchronized void setPlaybackState(final PlaybackState state) {
        playbackState = state;
    }

    public final synchronized RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public final synchronized void setRepeatMode(final RepeatMode mode) {
        repeatMode = mode;
    }

    public final synchronized PlayOrder getShuffleMode() {
        return shuffleMode;
    }

    public final synchronized void setShuffleMode(final PlayOrder mode) {
        // The order is dropped only on a real change, so setting SHUFFLE again keeps the order
        // already in use.
        if (mode != shuffleMode) {
            shuffleMode = mode;
            shuffleOrder = null;
        }
    }

    /**
     * Moves to the track that plays next and returns true, or returns false and leaves no current
     * track when the list has ended. A track that ends in ONE_TRACK mode plays again; at the end of
     * the list ALL_TRACKS starts over. With no current track the first one in play order comes.
     */
    public final synchronized boolean moveToNext(final AdvanceMode mode) {
        final int count = items.size();
        // An empty list ends here in every mode, so the branches below can rely on count being at
        // least 1.
        if (count == 0) {
            currentIndex = -1;
            return false;
        }
        // Only an automatic advance repeats one track; any other advance in ONE_TRACK mode follows
        // normal order. With no current track (after the list ended) this falls through, and the
        // first track in play order comes.
        if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        int next;
        switch (PlayOrderSwitchMap.PLAY_ORDER[shuffleMode.ordinal()]) {
            case 1: // RANDOM
                // RANDOM never ends the list, and it may pick the current track again.
                next = new Random().nextInt(count);
                break;
            case 3: { // SHUFFLE
                final int[] order = getShuffleOrder();
                // With no current track positionInOrder gives -1, so the walk starts at order[0].
                // Example with order {2,0,1}: current 0 is at position 1, so next is order[2] = 1;
                // current 1 is last, so ALL_TRACKS goes to order[0] = 2 and the other modes end
                // with -1.
                int position = positionInOrder(order, currentIndex) + 1;
                if (position >= count) {
                    position = (repeatMode == RepeatMode.ALL_TRACKS) ? 0 : -1;
                }
                next = (position == -1) ? -1 : order[position];
                break;
            }
            default: // SEQUENTIAL
                // With no current track (-1) this is 0. Example with 3 items: current 2 gives 3,
                // past the end, so ALL_TRACKS wraps to 0 and OFF or ONE_TRACK ends with -1.
                next = currentIndex + 1;
                if (next >= count) {
                    next = (repeatMode == RepeatMode.ALL_TRACKS) ? 0 : -1;
                }
                break;
        }
        // Ending stores -1, so getCurrentItem then returns null until a track is chosen again.
        currentIndex = next;
        return next != -1;
    }

    /**
     * Moves to the track before the current one in play order. At the start of the list
     * ALL_TRACKS goes to the last track, the other modes stay on the first. RANDOM picks any track.
     */
    public final synchronized boolean moveToPrevious() {
        final int count = items.size();
        if (count == 0) {
            currentIndex = -1;
            return false;
        }
        switch (PlayOrderSwitchMap.PLAY_ORDER[shuffleMode.ordinal()]) {
            case 1: // RANDOM
                currentIndex = new Random().nextInt(count);
                break;
            case 3: { // SHUFFLE
                final int[] order = getShuffleOrder();
                // With no current track this is -2, so it is handled like a step back from the
                // first position.
                int position = positionInOrder(order, currentIndex) - 1;
                if (position < 0) {
                    position = (repeatMode == RepeatMode.ALL_TRACKS) ? count - 1 : 0;
                }
                currentIndex = order[position];
                break;
            }
            default: // SEQUENTIAL
                // Example with 4 items: current 0, or no current track (-1), gives a negative
                // value that becomes 3 under ALL_TRACKS and 0 otherwise.
                int previous = currentIndex - 1;
                if (previous < 0) {
                    previous = (repeatMode == RepeatMode.ALL_TRACKS) ? count - 1 : 0;
                }
                currentIndex = previous;
                break;
        }
        // Unlike moveToNext, this always leaves a current track when the list is not empty.
        return true;
    }

    private int[] getShuffleOrder() {
        // The length differs when the item count changed since the order was made; a new
        // permutation of 0 to count-1 is then drawn, for example {3,0,2,1} for 4 items.
        if (shuffleOrder == null || shuffleOrder.length != items.size()) {
            final List<Integer> indices = new ArrayList<Integer>();
            for (int i = 0; i < items.size(); i++) {
                indices.add(i);
            }
            Collections.shuffle(indices);
            shuffleOrder = new int[indices.size()];
            for (int i = 0; i < shuffleOrder.length; i++) {
                shuffleOrder[i] = indices.get(i);
            }
        }
        return shuffleOrder;
    }

    /**
     * Position of index in order, or -1 (so that the next position is the first).
     */
    private static int positionInOrder(final int[] order, final int index) {
        for (int i = 0; i < order.length; i++) {
            if (order[i] == index) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The same playlist, whatever its items and state: both have this id.
     */
    public final boolean matches(final Playlist other) {
        // An empty or null id never matches, not even on this object itself; isIdentical covers
        // that case by checking identity first.
        return other != null && id != null && id.length() > 0 && id.equals(other.id);
    }

    /**
     * The same playlist with the same items: matches and hasSameItems.
     */
    public final boolean isSameAs(final Playlist other) {
        return matches(other) && hasSameItems(other);
    }

    /**
     * The same items in the same order (AudioItem.areEqual), whatever the playlists' ids.
     */
    public final boolean hasSameItems(final Playlist other) {
        if (other == null || other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!AudioItem.areEqual(items.get(i), other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Nothing to bring in line: the same object, or the same playlist with the same items at the
     * same track.
     */
    public final boolean isIdentical(final Playlist other) {
        // Comparing the current indexes means a change of track alone makes two otherwise equal
        // playlists not identical.
        return other == this || (isSameAs(other) && other.getCurrentIndex() == getCurrentIndex());
    }
}
