/*
 * Resolves a live stream's URL off the main thread. doInBackground hands its first argument to
 * readStream, and onPostExecute passes the resulting StreamInfo to the listener unless the task
 * was cancelled. readStream can also be called directly, blocking, with a StringBuilder that
 * receives the final URL.
 */
package com.mivorio.dev86290.app246546;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Reads a live stream's listed URL on a background thread. When it is a playlist file (pls or
 * m3u) the file is read and its first entry is the stream; otherwise the URL itself is the stream,
 * online when it answers 200.
 */
public final class CacheFileTask extends AsyncTask<String, Integer, StreamInfo> implements CancellableFuture {

    /**
     * Not final because onCancelled clears it.
     */
    private StreamInfoListener listener;

    public CacheFileTask(final StreamInfoListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    protected StreamInfo doInBackground(final String... urls) {
        // Only the first URL is used, and no final location is collected here.
        return readStream(urls[0], null);
    }

    @Override
    protected void onPostExecute(final StreamInfo result) {
        // Results of a cancelled task are discarded.
        if ((!isCancelled()) && (null != listener)) {
            listener.onStreamResolved(result);
        }
    }

    @Override
    protected void onCancelled() {
        // Dropping the listener releases it and keeps a late result from reaching it.
        listener = null;
    }

    /**
     * Blocking. Returns StreamInfo.none() when the URL cannot be read or its playlist names no
     * stream. The URL finally read (after redirects) is appended to location, when given.
     */
    static StreamInfo readStream(final String url, final StringBuilder location) {
        if (url == null || url.length() == 0) {
            return StreamInfo.none();
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 15 seconds; the resulting IOException ends
            // in StreamInfo.none().
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            // Read after getResponseCode, so the path test and resolveUrl use the address reached
            // after any redirects.
            String finalUrl = connection.getURL().toString();
            if (location != null) {
                location.append(finalUrl);
            }
            // When the icy-name header is sent, it takes precedence over any playlist title.
            String name = connection.getHeaderField("icy-name");
            String type = (connection.getContentType() != null)
                    ? connection.getContentType().toLowerCase(Locale.US) : "";
            String path = connection.getURL().getPath().toLowerCase(Locale.US);
            // Either the content type or the path extension marks a playlist; for example,
            // audio/x-scpls and /live.pls both set pls.
            boolean pls = type.contains("scpls") || path.endsWith(".pls");
            boolean m3u = type.contains("mpegurl") || path.endsWith(".m3u") || path.endsWith(".m3u8");
            // A playlist answering anything other than 200 is not parsed; it falls through to the
            // plain-stream return with online set to false.
            if (code == HttpURLConnection.HTTP_OK && (pls || m3u)) {
                String stream = "";
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        String lower = line.toLowerCase(Locale.US);
                        // Only the first FileN= value is kept, so File1=x followed by File2=y
                        // gives x; N may be any number of digits.
                        if (pls && lower.matches("file\\d+=.*")) {
                            if (stream.length() == 0) {
                                stream = line.substring(line.indexOf('=') + 1).trim();
                            }
                        } else if (pls && lower.matches("title\\d+=.*")) {
                            // TitleN is used only when no icy-name header arrived, and only the
                            // first one counts.
                            if (name == null) {
                                name = line.substring(line.indexOf('=') + 1).trim();
                            }
                        } else if (!pls && line.length() > 0 && !line.startsWith("#") && stream.length() == 0) {
                            stream = line;
                        }
                    }
                } finally {
                    reader.close();
                }
                stream = UrlUtils.resolveUrl(stream, finalUrl);
                // A playlist with no entry gives none() rather than a StreamInfo with an empty
                // URL.
                return (stream.length() > 0) ? new StreamInfo(stream, name, true) : StreamInfo.none();
            }
            // For a non-playlist response, the final URL is the stream, and it counts as online
            // only on 200.
            return new StreamInfo(finalUrl, name, code == HttpURLConnection.HTTP_OK);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                // Runs on every path, including the returns inside the try block.
                connection.disconnect();
            }
        }
        return StreamInfo.none();
    }
}
