/*
 * Streams one URL into a file over HttpURLConnection. It sends an optional Accept header and
 * throws IOException on any status other than 200 or on a rejected content type. It then copies in
 * 16 KB chunks, polling the task's cancelled flag and reporting progress at most every 250 ms. A
 * final report follows the finished copy, and the connection is always disconnected.
 */
package com.mivorio.dev86290.app246546;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Plain HTTP download into a file. A cancelled download deletes the file, so it leaves none behind.
 */
final class Downloader {
    private static final long PROGRESS_INTERVAL_MS = 250;

    private Downloader() {
    }

    static void download(String fromUri, File file, String acceptHeader, Collection unacceptableMimeTypes,
            DownloadTask task) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            if (acceptHeader != null && acceptHeader.length() > 0) {
                conn.setRequestProperty("Accept", acceptHeader);
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + fromUri);
            }
            String contentType = conn.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                // Parameters are cut off and the type lower-cased before the lookup, e.g.
                // "Text/HTML; charset=UTF-8" becomes "text/html", so the collection has to hold
                // bare lower-case types.
                String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
                if (unacceptableMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable content type " + mimeType + " for " + fromUri);
                }
            }
            // This is -1 when the server sends no length, and it is passed to onProgress
            // unchanged.
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            long done = 0;
            try {
                byte[] buffer = new byte[16384];
                // Starting at 0 makes the first chunk always report, since now minus 0 far exceeds
                // the interval.
                long lastReport = 0;
                int n;
                while (!task.cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        task.onProgress(done, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A cancel ends the loop early. The partial file is then removed and the final
            // progress report is skipped.
            if (task.cancelled) {
                file.delete();
                return;
            }
            task.onProgress(done, total);
        } finally {
            conn.disconnect();
        }
    }
}
