/*
 * Stand-in for the skin-data server (https://skin-data.example and https://widget-data.example,
 * port 443), which cannot be had here. It serves the files under its folder (stubs/skin-data); a
 * request for NAME.zip where the folder NAME is there gets that folder zipped, folders first. TLS
 * uses the key store that the build makes with keytool (TlsServer); the hosts file stubs/hosts
 * points both names at this machine.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class SkinDataServer {

    private final HttpsServer server;

    public SkinDataServer(File root, int port) throws Exception {
        server = TlsServer.create(port);
        server.createContext("/", exchange -> serve(root, exchange));
        server.start();
    }

    /** The server as the app reaches it: port 443, serving stubs/skin-data. */
    public static SkinDataServer start() throws Exception {
        return new SkinDataServer(new File(System.getProperty("stub.dir", "stubs"), "skin-data"), 443);
    }

    public void stop() {
        server.stop(0);
    }

    private static void serve(File root, HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        File folder = new File(file.getPath().replaceFirst("\\.zip$", ""));
        byte[] body = null;
        if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else if (file.getName().endsWith(".zip") && folder.isDirectory()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                add(zip, folder, "");
            }
            body = bytes.toByteArray();
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static void add(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] entries = folder.listFiles();
        Arrays.sort(entries);
        for (File entry : entries) {
            if (entry.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + entry.getName() + "/"));
                zip.closeEntry();
                add(zip, entry, prefix + entry.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + entry.getName()));
                zip.write(Files.readAllBytes(entry.toPath()));
                zip.closeEntry();
            }
        }
    }
}
