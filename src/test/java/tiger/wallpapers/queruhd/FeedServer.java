/*
 * Answers any request under the root by reading the matching file from the folder and returning it
 * whole with status 200. When the path is not a regular file inside the folder, it returns 404
 * with no body. The caller owns the returned server and must stop it.
 */
package tiger.wallpapers.queruhd;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Serves a folder at the feed setting's address, http://localhost:8089/, on this machine.
 */
final class FeedServer {
    static HttpServer serve(Path folder) throws IOException {
        // A backlog of 0 leaves the queue length to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        server.createContext("/", exchange -> {
            // The leading slash is dropped so the path resolves under the folder. normalize
            // collapses ".." segments before the startsWith check, so a path climbing out of the
            // folder gets 404.
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            byte[] body = file.startsWith(folder) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            // A length of -1 tells HttpServer that no body follows; otherwise the exact byte count
            // is declared.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }
}
