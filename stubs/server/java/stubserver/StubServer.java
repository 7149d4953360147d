/*
 * Stand-in for the servers the app calls that cannot be had here: the event's web server (sound
 * list, pages) and the live-map API. It serves the files of one folder on 127.0.0.1: GET /a/b
 * answers the file <folder>/a/b (the query is ignored), or that folder's index.html when a/b is a
 * folder (so GET / gives <folder>/index.html), or 404.
 *
 *   java stubs/server/java/stubserver/StubServer.java stubs/server-data 8080
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StubServer {

    /**
     * Starts serving folder on 127.0.0.1:port (0 picks a free port).
     */
    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
                if (file.isDirectory()) file = new File(file, "index.html");
                boolean found = "GET".equals(exchange.getRequestMethod()) && file.isFile()
                        && file.getPath().startsWith(folder.getCanonicalPath() + File.separator);
                byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".html")
                        ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
                exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static String baseUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args.length > 0 ? args[0] : "stubs/server-data"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving on " + baseUrl(server));
    }
}
