// Host of the stand-in servers (collector, SSP server, ad server): small HTTP(S) servers on this
// machine. Each binds the loopback address that the hosts file (-Djdk.net.hosts.file) gives its
// host name, on the port the code names, serves TLS with the stubs/standin.p12 key, hands each
// request to the stand-in registered for its Host header and path, and records it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandinServers {

    /** One request as it arrived. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(HttpExchange exchange, byte[] body) {
            method = exchange.getRequestMethod();
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "");
            path = exchange.getRequestURI().getRawPath();
            query = exchange.getRequestURI().getRawQuery();
            headers = new HashMap<>(exchange.getRequestHeaders());
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                    return entry.getValue().get(0);
                }
            }
            return null;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query);
        }
    }

    /** What a stand-in answers. */
    public static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        String location;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        /** A redirect (301/302) to location. */
        public static Response redirect(int status, String location) {
            Response response = new Response(status, "text/plain", new byte[0]);
            response.location = location;
            return response;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    private static final Map<String, Handler> HANDLERS = new HashMap<>();
    private static final Map<String, Object> SERVERS = new HashMap<>();
    private static final List<Request> REQUESTS = new ArrayList<>();

    private StandinServers() {
    }

    /** Folder of the stand-ins' data files: stubs/standin under the project. */
    public static Path dataDir() {
        return Paths.get(System.getProperty("standin.data", "stubs/standin"));
    }

    public static String readData(String fileName) throws IOException {
        return new String(Files.readAllBytes(dataDir().resolve(fileName)), StandardCharsets.UTF_8);
    }

    /**
     * Serves handler for requests to host whose path starts with pathPrefix, on the given port
     * (https or plain http), starting that server if it is not up yet.
     */
    public static synchronized void register(String host, boolean https, int port, String pathPrefix,
                                             Handler handler) throws IOException {
        HANDLERS.put(host + pathPrefix, handler);
        InetAddress address = InetAddress.getByName(host);
        String key = "standin.server." + address.getHostAddress() + ":" + port;
        if (!SERVERS.containsKey(key)) {
            // A server that another Robolectric sandbox of this JVM started keeps its port; this
            // sandbox's handlers take over its requests.
            Object running = System.getProperties().get(key);
            if (running instanceof HttpServer) {
                ((HttpServer) running).removeContext("/");
                ((HttpServer) running).createContext("/", StandinServers::serve);
            } else {
                running = start(new InetSocketAddress(address, port), https);
                System.getProperties().put(key, running);
            }
            SERVERS.put(key, running);
        }
    }

    public static synchronized List<Request> requests() {
        return new ArrayList<>(REQUESTS);
    }

    public static synchronized void clearRequests() {
        REQUESTS.clear();
    }

    private static synchronized Handler find(Request request) {
        Handler best = null;
        int bestLength = -1;
        for (Map.Entry<String, Handler> entry : HANDLERS.entrySet()) {
            String key = entry.getKey();
            if ((request.host + request.path).startsWith(key) && key.length() > bestLength) {
                best = entry.getValue();
                bestLength = key.length();
            }
        }
        REQUESTS.add(request);
        return best;
    }

    private static HttpServer start(InetSocketAddress address, boolean https) throws IOException {
        HttpServer server;
        if (https) {
            HttpsServer httpsServer = HttpsServer.create(address, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            server = httpsServer;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/", StandinServers::serve);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "standin-" + address.getPort());
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            body = out.toByteArray();
        }
        Request request = new Request(exchange, body);
        Handler handler = find(request);
        Response response;
        try {
            response = handler == null ? new Response(404, "text/plain", "no stand-in".getBytes())
                    : handler.handle(request);
        } catch (RuntimeException | IOException e) {
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        if (response.location != null) {
            exchange.getResponseHeaders().set("Location", response.location);
        }
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static SSLContext sslContext() throws IOException {
        try {
            String path = System.getProperty("javax.net.ssl.trustStore");
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(path)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("stand-in TLS key", e);
        }
    }
}
