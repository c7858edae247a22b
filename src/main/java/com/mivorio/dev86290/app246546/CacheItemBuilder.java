package com.mivorio.dev86290.app246546;

/**
 * Builder class for {@link CacheItem}.
 */
public final class CacheItemBuilder {
    /**
     * status defaults to null and path to empty. The copy constructor requires a non-null item.
     */
    int position;
    CacheStatus status;
    boolean downloaded;
    String path = "";

    public CacheItemBuilder() {
    }

    public CacheItemBuilder(final CacheItem item) {
        this.position = item.position;
        this.status = item.status;
        this.downloaded = item.downloaded;
        this.path = item.path;
    }

    public final CacheItem build() {
        return new CacheItem(this);
    }
}
