/*
 * Stand-in for the Picasa Web Albums server (https://picasaweb.google.com, port 443), which
 * cannot be had here. From a folder of album folders of photos it serves the album feed
 * (/data/feed/base/user/<account>/?alt=json&kind=album), each album's photo feed at the URL of
 * the album's id (/data/feed/base/user/<account>/albumid/<album>?alt=json) and the photos
 * (/photos/<album>/<file>), the feeds in the JSON shape of the Picasa API (feed.entry[]). A feed
 * asked for without an access_token is refused (401). TLS uses the key store that the build makes
 * with keytool (TlsServer); the hosts file stubs/hosts points the name at this machine.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PicasaServer {

    private static final String BASE = "https://picasaweb.google.com";
    private static final Pattern FEED = Pattern.compile("/data/feed/base/user/([^/]+)/(?:albumid/([^/]+))?");
    private static final Pattern TOKEN = Pattern.compile("(^|&)access_token=[^&]+");

    private final HttpsServer server;

    public PicasaServer(File albums, int port) throws Exception {
        server = TlsServer.create(port);
        server.createContext("/", exchange -> serve(albums, exchange));
        server.start();
    }

    /** The server as the app reaches it: port 443, with the build's key store. */
    public static PicasaServer start(File albums) throws Exception {
        return new PicasaServer(albums, 443);
    }

    public void stop() {
        server.stop(0);
    }

    private static void serve(File albums, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        Matcher feed = FEED.matcher(path);
        int status = 404;
        byte[] body = null;
        if (feed.matches()) {
            if (query == null || !TOKEN.matcher(query).find()) {
                status = 401;
            } else if (feed.group(2) == null) {
                body = albumFeed(albums, feed.group(1));
            } else if (new File(albums, feed.group(2)).isDirectory()) {
                body = photoFeed(new File(albums, feed.group(2)));
            }
        } else if (path.startsWith("/photos/") && new File(albums, path.substring(8)).isFile()) {
            body = Files.readAllBytes(new File(albums, path.substring(8)).toPath());
        }
        if (body != null) {
            status = 200;
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static byte[] albumFeed(File albums, String account) {
        StringJoiner entries = new StringJoiner(",");
        for (File album : sorted(albums)) {
            if (album.isDirectory()) {
                String id = BASE + "/data/entry/base/user/" + account + "/albumid/" + encode(album.getName()) + "?alt=json";
                entries.add("{\"id\":{\"$t\":" + quote(id) + "},\"title\":" + text(album.getName()) + "}");
            }
        }
        return feed(entries);
    }

    private static byte[] photoFeed(File album) {
        StringJoiner entries = new StringJoiner(",");
        for (File photo : sorted(album)) {
            if (photo.isFile()) {
                String url = BASE + "/photos/" + encode(album.getName()) + "/" + encode(photo.getName());
                entries.add("{\"title\":" + text(photo.getName()) + ",\"media$group\":{\"media$thumbnail\":["
                        + "{\"url\":" + quote(url + "?s=72") + "},{\"url\":" + quote(url + "?s=144") + "},{\"url\":" + quote(url) + "}]}}");
            }
        }
        return feed(entries);
    }

    private static byte[] feed(StringJoiner entries) {
        return ("{\"feed\":{\"entry\":[" + entries + "]}}").getBytes(StandardCharsets.UTF_8);
    }

    private static File[] sorted(File folder) {
        File[] files = folder.listFiles();
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        return files;
    }

    private static String text(String value) {
        return "{\"type\":\"text\",\"$t\":" + quote(value) + "}";
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String encode(String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
