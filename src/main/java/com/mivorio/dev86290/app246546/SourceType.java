/*
 * Constants for where an item's audio comes from, with two checks used in playback decisions and a
 * lenient parser for configuration text.
 */
package com.mivorio.dev86290.app246546;

import java.util.Locale;

/**
 * Where an item's audio comes from. The track types arrays name these constants in any letter
 * case ("uri", "asset", "file", "live_stream").
 */
public enum SourceType {
    /** A remote file, read over the network */
    URI,
    /** A file in the app's assets, relative to the playlist's asset folder */
    ASSET,
    /** A file on the device */
    FILE,
    /** A live stream without an end */
    LIVE_STREAM;

    public final boolean isLiveStream() {
        return this == LIVE_STREAM;
    }

    public final boolean isLocal() {
        // Both assets and device files count as local; URI and LIVE_STREAM do not.
        return this == ASSET || this == FILE;
    }

    /**
     * Unknown or empty names give URI, the builder's default.
     */
    static SourceType fromString(final String name) {
        SourceType result = URI;
        // A null or blank name skips parsing and keeps URI.
        if (name != null && name.trim().length() > 0) {
            try {
                // Trimmed and upper-cased with the US locale so the result does not depend on the
                // device language, e.g. " Asset " gives ASSET; an unknown name such as "stream"
                // throws and falls back to URI.
                result = valueOf(name.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                result = URI;
            }
        }
        return result;
    }
}
