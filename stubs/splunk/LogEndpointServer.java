// Stand-in for the remote log service that SplunkWriter posts its batches to
// (https://dumpster.<host>/api/sendEventsV2): a small HTTP server on 127.0.0.1 at a free port. It
// keeps each JSON batch posted to /api/sendEventsV2 with the authorization "API-KEY <its key>",
// answers 200, and answers 503 while it is told to be unavailable (keeping what it refused apart).
// The setting rallaro.logs.url points the writer at url(), and rallaro.secrets.<the name SplunkWriter asks Secrets for> gives the writer the key.
package splunk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LogEndpointServer implements AutoCloseable {
    private final HttpServer server;
    private final List<String> batches = new CopyOnWriteArrayList<>();
    private final List<String> refused = new CopyOnWriteArrayList<>();
    private final String apiKey;
    private volatile boolean available = true;

    public LogEndpointServer(String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/sendEventsV2", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code;
        if (!"POST".equals(exchange.getRequestMethod())) {
            code = 405;
        } else if (!available) {
            try (InputStream in = exchange.getRequestBody()) {
                refused.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            code = 503;
        } else {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (!("API-KEY " + apiKey).equals(auth)) {
                code = 401;
            } else {
                try (InputStream in = exchange.getRequestBody()) {
                    batches.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                code = 200;
            }
        }
        byte[] body = ("{\"status\":" + code + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The endpoint's address, for the setting rallaro.logs.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/sendEventsV2";
    }

    /** The batches received so far, in order. */
    public List<String> batches() {
        return batches;
    }

    /** The batches refused while unavailable, in order. */
    public List<String> refused() {
        return refused;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
