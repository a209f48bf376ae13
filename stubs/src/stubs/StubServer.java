// Local stand-in for the app's remote services, which cannot be reached here:
// the catalogue server (start albums, one album by id) and the media host
// (beat clips and album cover images). Everything it answers is read from the
// files under stubs/catalogue (relative to the working directory).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class StubServer {
    static final Path CATALOGUE = Path.of("stubs", "catalogue");
    static final Path ALBUMS = CATALOGUE.resolve("albums");
    static final Path MEDIA = CATALOGUE.resolve("media");

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Stub server listening on http://127.0.0.1:" + server.getAddress().getPort()
                + "/ serving " + CATALOGUE.toAbsolutePath());
    }

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/Data/GetStartAlbums")) {
                List<String> albums = new ArrayList<>();
                for (String id : Files.readAllLines(CATALOGUE.resolve("start_albums.txt"))) {
                    if (!id.isBlank()) albums.add(Files.readString(albumFile(id.trim())).trim());
                }
                sendJson(ex, "[" + String.join(",", albums) + "]");
            } else if (path.startsWith("/Data/GetAlbum/")) {
                String id = path.substring("/Data/GetAlbum/".length());
                Path file = id.matches("[A-Za-z0-9_-]+") ? albumFile(id) : null;
                if (file == null || !Files.isRegularFile(file)) notFound(ex);
                else sendJson(ex, "[" + Files.readString(file).trim() + "]");
            } else {
                String name = path.substring(path.lastIndexOf('/') + 1);
                Path file = MEDIA.resolve(name).normalize();
                if (name.isEmpty() || name.contains("..") || name.contains("/") || name.contains("\\")
                        || !MEDIA.equals(file.getParent()) || !Files.isRegularFile(file)) notFound(ex);
                else send(ex, 200, contentType(name), Files.readAllBytes(file));
            }
        }
    }

    static Path albumFile(String id) {
        return ALBUMS.resolve(id + ".json");
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
