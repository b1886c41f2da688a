// Stand-in for the licence-activation host that offline licence activation reaches (an outside licence
// server, not rebuilt): a small HTTP server on localhost that refuses every request, as the licence
// checks stay in force. start() points the app's license.activation.server setting at it.
package stub.license;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public final class LicenseActivationStandIn {
    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    private LicenseActivationStandIn(HttpServer server) {
        this.server = server;
    }

    public static LicenseActivationStandIn start() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            LicenseActivationStandIn host = new LicenseActivationStandIn(server);
            server.createContext("/", exchange -> {
                host.requests.incrementAndGet();
                byte[] body = "{\"success\":false,\"error\":{\"code\":100}}".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            System.setProperty("license.activation.server", "http://127.0.0.1:" + server.getAddress().getPort());
            return host;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The number of requests refused so far. */
    public int requests() {
        return requests.get();
    }

    public void stop() {
        System.clearProperty("license.activation.server");
        server.stop(0);
    }
}
