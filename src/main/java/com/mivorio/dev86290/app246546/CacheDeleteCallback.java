/*
 * Receives the result of deleting a cached file and updates the cache service. On success, the
 * entry is marked not downloaded and READY, and then the deletion is broadcast. On failure, only
 * an error message naming the path is broadcast.
 */
package com.mivorio.dev86290.app246546;

/**
 * Callback to handle the result of attempting to delete a cache file.
 */
final class CacheDeleteCallback implements FileDeleteListener {
    final AudioCacheService cacheService;
    final String key;
    final String path;
    CacheDeleteCallback(AudioCacheService svc, String key, String path) {
        this.cacheService = svc;
        this.key = key;
        this.path = path;
    }

    @Override
    public final void onFileDeleted(boolean result) {
        if (result) {
            cacheService.cache.setItemDownloaded(key, false);
            cacheService.cache.setItemStatus(key, CacheStatus.READY);
            cacheService.broadcastDeleted(key, path);
        } else {
            cacheService.broadcastErrorMessage(key, "Unable to delete file: '" + path + "'");
        }
    }
}
