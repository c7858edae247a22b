package com.mivorio.dev86290.app246546;

/**
 * Builder class for {@link CacheItem}.
 */
public final class CacheItemBuilder {
    /**
     * status defaults to null and key to empty. The copy constructor requires a non-null item.
     */
    int sizeBytes;
    CacheStatus status;
    boolean pinned;
    String key = "";

    public CacheItemBuilder() {
    }

    public CacheItemBuilder(final CacheItem item) {
        this.sizeBytes = item.sizeBytes;
        this.status = item.status;
        this.pinned = item.pinned;
        this.key = item.key;
    }

    public final CacheItem build() {
        return new CacheItem(this);
    }
}
