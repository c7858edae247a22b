/*
 * Immutable result of a stream check or resolve; null strings are stored as empty, so the getters
 * never return null.
 */
package com.mivorio.dev86290.app246546;

/**
 * What a look at a live stream found: the URL that plays, its station name, and whether it
 * answered.
 */
public final class StreamInfo {
    /**
     * Single shared "no result" value; a new StreamInfo("", "", false) holds the same fields but
     * is not this object.
     */
    private static final StreamInfo NONE = new StreamInfo("", "", false);

    private final String url;
    private final String name;
    private final boolean online;

    public StreamInfo(final String url, final String name, final boolean online) {
        this.url = (url != null) ? url : "";
        this.name = (name != null) ? name : "";
        this.online = online;
    }

    /**
     * Stands for no result (the look-up failed); compared by identity.
     */
    public static StreamInfo none() {
        // Callers test for failure with ==, so this exact instance must be returned every time.
        return NONE;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return online;
    }
}
