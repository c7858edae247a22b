/*
 * Collects a playlist's descriptive fields, modes and track sources through chained setters, then
 * build() turns them into a Playlist. A source asset is read first through PlaylistFile; its
 * nonempty descriptive fields replace the builder's, and its items come first. Each group of four
 * arrays from addTracks then appends one item per file entry. state is volatile so that cancel()
 * from another thread is seen by a running build, which checks it before starting, before each
 * array track and before making the result.
 */
package com.mivorio.dev86290.app246546;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist, either from a playlist source in the assets (setSource with a context) or
 * from an id, a title and the track arrays (addTracks). build() does the work and can be cancelled
 * from another thread; a cancelled or failed build returns null.
 */
final class PlaylistBuilder {
    private Context context;
    /**
     * The setters turn null into "", so build() can call source.length() and the file merge can
     * compare lengths without null checks.
     */
    String source = "";
    String assetFolder = "";
    String detailActivity = "";
    String id = "";
    String title = "";
    String description = "";
    String imageUrl = "";
    String author = "";
    String category = "";
    PlaylistExpandMode expandMode = PlaylistExpandMode.NONE;
    RepeatMode repeatMode = RepeatMode.OFF;
    PlayOrder shuffleMode = PlayOrder.SEQUENTIAL;
    /**
     * Holds the addTracks arrays flat, four per call in the order files, titles, descriptions,
     * types; build() reads them back by that offset.
     */
    private final List<String[]> trackArrays = new ArrayList<String[]>();
    private volatile JobState state = JobState.PENDING;

    PlaylistBuilder(final Context context) {
        this.context = context;
    }

    PlaylistBuilder(final String id, final String title) {
        this.id = (id != null) ? id : "";
        this.title = (title != null) ? title : "";
    }

    /**
     * An asset path such as "Podcast4011/podcast_playlist_246546_86290_4011": a playlist file in
     * the format PlaylistFile writes. Its folder becomes the asset folder.
     */
    final PlaylistBuilder setSource(final String source) {
        this.source = (source != null) ? source : "";
        final int slash = this.source.lastIndexOf('/');
        // slash > 0 so that a path with no folder, such as "list" or "/list", gives an empty asset
        // folder; "Podcast4011/podcast_playlist_246546_86290_4011" gives "Podcast4011".
        assetFolder = (slash > 0) ? this.source.substring(0, slash) : "";
        return this;
    }

    final PlaylistBuilder setContext(final Context context) {
        this.context = context;
        return this;
    }

    final PlaylistBuilder setExpandMode(final PlaylistExpandMode mode) {
        expandMode = mode;
        return this;
    }

    final PlaylistBuilder setShuffleMode(final PlayOrder mode) {
        shuffleMode = mode;
        return this;
    }

    final PlaylistBuilder setRepeatMode(final RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    /**
     * Class name of the activity that shows one item; the playlist's source class.
     */
    final PlaylistBuilder setDetailActivity(final String className) {
        detailActivity = (className != null) ? className : "";
        return this;
    }

    final PlaylistBuilder setDescription(final String description) {
        this.description = (description != null) ? description : "";
        return this;
    }

    final PlaylistBuilder setImageUrl(final String imageUrl) {
        this.imageUrl = (imageUrl != null) ? imageUrl : "";
        return this;
    }

    final PlaylistBuilder setAuthor(final String author) {
        this.author = (author != null) ? author : "";
        return this;
    }

    final PlaylistBuilder setCategory(final String category) {
        this.category = (category != null) ? category : "";
        return this;
    }

    /**
     * One track for each entry of files, which may be remote URLs, asset paths or file paths as
     * the matching entry of types says (SourceType names). Missing titles, descriptions and types
     * are empty, and an empty type is a URI.
     */
    final PlaylistBuilder addTracks(final String[] files, final String[] titles, final String[] descriptions,
            final String[] types) {
        trackArrays.add(files);
        trackArrays.add(titles);
        trackArrays.add(descriptions);
        trackArrays.add(types);
        return this;
    }

    final Playlist build() {
        // Only a cancel before start stops the build here; any other earlier state, including DONE
        // or ERROR, lets it run again.
        if (state == JobState.CANCELLED) {
            return null;
        }
        state = JobState.RUNNING;
        final List<AudioItem> tracks = new ArrayList<AudioItem>();
        // Without a context the source is ignored and only the track arrays are used.
        if (source.length() > 0 && context != null) {
            final PlaylistFile file = new PlaylistFile();
            try {
                file.readAsset(context, source);
            } catch (IOException e) {
                e.printStackTrace();
                state = JobState.ERROR;
                return null;
            }
            // Only the six descriptive fields and the items are taken from the file; its modes,
            // folder and source class are not, and an empty file value keeps the builder's.
            if (file.id.length() > 0) {
                id = file.id;
            }
            if (file.title.length() > 0) {
                title = file.title;
            }
            if (file.description.length() > 0) {
                description = file.description;
            }
            if (file.imageUrl.length() > 0) {
                imageUrl = file.imageUrl;
            }
            if (file.author.length() > 0) {
                author = file.author;
            }
            if (file.category.length() > 0) {
                category = file.category;
            }
            tracks.addAll(file.items);
        }
        // Steps through the groups of four; a null files array adds nothing for its group.
        for (int a = 0; a + 3 < trackArrays.size(); a += 4) {
            final String[] files = trackArrays.get(a);
            for (int i = 0; files != null && i < files.length; i++) {
                if (state == JobState.CANCELLED) {
                    return null;
                }
                final AudioItemBuilder item = new AudioItemBuilder();
                item.url = files[i];
                // The file entry serves as both URL and media id.
                item.mediaId = files[i];
                item.title = entry(trackArrays.get(a + 1), i);
                item.description = entry(trackArrays.get(a + 2), i);
                item.sourceType = SourceType.fromString(entry(trackArrays.get(a + 3), i));
                tracks.add(item.build());
            }
        }
        if (state == JobState.CANCELLED) {
            return null;
        }
        // The Playlist reads this builder's fields, so the values merged from the file above reach
        // it through them.
        final Playlist result = new Playlist(this, tracks);
        state = JobState.DONE;
        return result;
    }

    private static String entry(final String[] values, final int index) {
        // Gives "" when the array is null, shorter than files, or null at that index; for example,
        // a titles array of length 2 for three files leaves the third title empty.
        return (values != null && index < values.length && values[index] != null) ? values[index] : "";
    }

    /**
     * Safe from any thread; a running build stops before its next track.
     */
    final void cancel() {
        state = JobState.CANCELLED;
    }

    final boolean isPending() {
        return state == JobState.PENDING;
    }

    final boolean isRunning() {
        return state == JobState.RUNNING;
    }

    final boolean isCancelled() {
        return state == JobState.CANCELLED;
    }
}
