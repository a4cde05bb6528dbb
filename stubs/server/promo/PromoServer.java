// Stands in for the app maker's promotion server: serves the promotion XML and the more-apps page
// from a folder, and records each launch statistic (POST /stat?id=<package>) with its running count.
// Start: java stubs/server/promo/PromoServer.java [port, default 8765] [folder, default stubs/server/www]
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PromoServer {

    /** Launch statistics: how many times each package id was posted. */
    public final Map<String, Integer> stats = new ConcurrentHashMap<String, Integer>();
    private final HttpServer server;
    private final Path folder;

    public PromoServer(int port, Path folder) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/stat", this::stat);
        server.createContext("/", this::file);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void stat(HttpExchange exchange) throws IOException {
        String id = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("id=")) {
                id = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
            }
        }
        int count = stats.merge(id, 1, Integer::sum);
        System.out.println("stat id=" + id + " count=" + count);
        send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        Path path = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!path.startsWith(folder) || !Files.isRegularFile(path)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = path.getFileName().toString();
        String type = name.endsWith(".xml") ? "text/xml" : name.endsWith(".html") ? "text/html" : "application/octet-stream";
        send(exchange, 200, type + "; charset=utf-8", Files.readAllBytes(path));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/server/www");
        new PromoServer(port, folder);
        System.out.println("promotion server on http://localhost:" + port + "/ serving " + folder);
    }
}
