/*
 * Stand-in for the podcast host and the photo feed host, which can't be had here: a small HTTP server on
 * loopback that answers requests made through it as an HTTP proxy (Java's http.proxyHost/http.proxyPort),
 * so the app's own URLs reach it unchanged. For any host, a request for /path gets the file path in the
 * folder it was given; a request for a missing *.rss file gets an RSS 2.0 photo feed generated from the images
 * in that folder.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class HostServer implements HttpHandler {
    private final File folder;
    private final HttpServer server;
    private volatile int chunkDelayMs;

    private HostServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Serves folder on a free loopback port and points this JVM's HTTP proxy settings at it. */
    public static HostServer start(File folder) throws IOException {
        HostServer s = new HostServer(folder, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.getPort()));
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Pause after every 4 KiB sent, to make a download slow. */
    public void setChunkDelay(int millis) {
        chunkDelayMs = millis;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            File file = new File(folder, path);
            if (file.isFile()) {
                send(exchange, 200, contentType(path), new FileInputStream(file), file.length());
            } else if (path.endsWith(".rss")) {
                String host = uri.getHost() != null ? uri.getHost() : "localhost";
                byte[] feed = feed("http://" + host + "/").getBytes(StandardCharsets.UTF_8);
                send(exchange, 200, "application/rss+xml; charset=utf-8", new java.io.ByteArrayInputStream(feed),
                        feed.length);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Any Range header is ignored, so the whole file always comes back with status 200, never the
     * 206 that a host serving byte ranges would answer.
     */
    private void send(HttpExchange exchange, int status, String type, InputStream in, long length)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(status, -1);
            in.close();
            return;
        }
        exchange.sendResponseHeaders(status, length);
        OutputStream out = exchange.getResponseBody();
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
                if (chunkDelayMs > 0) {
                    Thread.sleep(chunkDelayMs);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the client went away (a cancelled download)
        } finally {
            in.close();
        }
    }

    private String feed(String base) {
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        rfc822.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">\n<channel>\n<title>")
                .append(escape(folder.getName())).append("</title>\n<link>").append(base).append("</link>\n");
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            String type = contentType(f.getName());
            if (!type.startsWith("image/")) {
                continue;
            }
            String url = base + escape(f.getName());
            String title = escape(f.getName().replaceFirst("\\.[^.]*$", ""));
            xml.append("<item>\n<title>").append(title).append("</title>\n<link>").append(url)
                    .append("</link>\n<description>").append(title).append("</description>\n<pubDate>")
                    .append(rfc822.format(new Date(f.lastModified()))).append("</pubDate>\n")
                    .append("<media:content url=\"").append(url).append("\" type=\"").append(type)
                    .append("\"/>\n<media:thumbnail url=\"").append(url).append("\"/>\n")
                    .append("<enclosure url=\"").append(url).append("\" type=\"").append(type)
                    .append("\" length=\"").append(f.length()).append("\"/>\n</item>\n");
        }
        return xml.append("</channel>\n</rss>\n").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.US);
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".ogg")) return "audio/ogg";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html";
        if (n.endsWith(".rss") || n.endsWith(".xml")) return "application/rss+xml";
        return "application/octet-stream";
    }
}
