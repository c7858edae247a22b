/*
 * Static network helpers. resolveUrl turns a possibly relative URL into an absolute one against a
 * base. isOnUnmeteredNetwork checks for a connected, non-roaming Wi-Fi or Ethernet network.
 * isUrlReachable sends a HEAD request. For the failures they catch, they return an empty string or
 * false instead of throwing.
 */
package com.mivorio.dev86290.app246546;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class UrlUtils {

    public static String resolveUrl(final String relativeUrl, final String baseUrl) {
        // Stays empty for a null input, a syntax error or a result that URLUtil rejects.
        String url = "";

        if (relativeUrl != null) {
            // Inputs that already start with http:, https: or rtsp:, in any case, are returned
            // unchanged without looking at baseUrl.
            boolean absolute = (relativeUrl.length() > 4 && "http:".equalsIgnoreCase(relativeUrl.substring(0, 5))
                    || (relativeUrl.length() > 5 && "https:".equalsIgnoreCase(relativeUrl.substring(0, 6)))
                    || (relativeUrl.length() > 4 && "rtsp:".equalsIgnoreCase(relativeUrl.substring(0, 5))));

            if (absolute) {
                url = relativeUrl;
            } else {
                try {
                    // baseUrl must be non-null here, since the URI constructor throws
                    // NullPointerException on null.
                    URI baseUri = new URI(baseUrl);
                    URI relUri = new URI(relativeUrl);

                    // Standard URI resolution: relative "c.mp3" against a base ending in
                    // "/a/b.mp3" replaces the last segment, giving a result ending in "/a/c.mp3".
                    URI combinedUri = baseUri.resolve(relUri);

                    if (combinedUri != null) {
                        url = combinedUri.toString();

                        if (!URLUtil.isValidUrl(url)) {
                            url = "";
                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    url = "";
                }
            }
        }

        return url;
    }


    public static boolean isOnUnmeteredNetwork(final Context ctx) {
        boolean free = false;
        NetworkInfo netInfo = getActiveNetworkInfo(ctx);
        // A roaming connection counts as metered even on Wi-Fi or Ethernet.
        boolean wifiOrEthernet = (netInfo != null
                && !netInfo.isRoaming()
                && (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET
                || netInfo.getType() == ConnectivityManager.TYPE_WIFI));

        if (wifiOrEthernet) {
            // The connected check reads the active network again instead of reusing netInfo.
            netInfo = getActiveNetworkInfo(ctx);

            if (netInfo != null && netInfo.isConnected()) {
                free = true;
            }
        }

        return free;
    }

    public static boolean isUrlReachable(final String urlStr) {
        boolean reachable = false;

        if (urlStr != null && urlStr.length() > 0) {
            try {
                // Expects an http or https URL, since the connection is cast to HttpURLConnection.
                URL url = new URI(urlStr).toURL();

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    connection.setRequestMethod("HEAD");
                    // Only status 200 counts, so a 204 or a 404 both give false.
                    reachable = (connection.getResponseCode() == HttpURLConnection.HTTP_OK);
                } finally {
                    connection.disconnect();
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                // a URI that is not absolute
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return reachable;
    }

    /**
     * Requires a non-null context that provides the ConnectivityManager service.
     */
    private static NetworkInfo getActiveNetworkInfo(final Context ctx) {
        return ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

}
