/*
 * Shared between the downloading thread and whoever cancels: cancelled is volatile so the copy
 * loop sees the flag, and onProgress forwards counts tagged with fromUri to the downloader.
 */
package com.mivorio.dev86290.app246546;

/**
 * One running download of {@link FileDownloader}: the downloader polls cancelled and reports its
 * progress through here.
 */
final class DownloadTask {
    final FileDownloader downloader;
    final String fromUri;
    volatile boolean cancelled;

    DownloadTask(FileDownloader downloader, String fromUri) {
        this.downloader = downloader;
        this.fromUri = fromUri;
    }

    final void onProgress(long progressBytes, long totalBytes) {
        downloader.broadcastProgress(fromUri, progressBytes, totalBytes);
    }
}
