/* Starts the stand-in servers in this process: HTTP on port 80 and HTTPS on port 443 of the loopback
   address, routed by the Host header to the app backend (Backend), Drive (DriveServer) and Cloud Vision
   (VisionServer). The JVM finds them through -Djdk.net.hosts.file=stubs/standin/hosts and trusts them
   through -Djavax.net.ssl.trustStore; the key store comes from -Dstandin.keyStore(Password). */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {
    private static boolean started;

    private StandIns() {
    }

    /**
     * Starts the servers once; later calls do nothing. A second copy of this class (another
     * Robolectric sandbox's class loader) finds the ports taken by the first: it only warns, and what
     * is put in its own Backend's store does not reach the running servers.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        if (System.getProperty("standin.started") != null) {
            System.err.println("stand-in servers already run in another class loader of this process");
            started = true;
            return;
        }
        try {
            ExecutorService threads = Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "standin");
                thread.setDaemon(true);
                return thread;
            });
            HttpHandler backend = new Backend();
            HttpHandler drive = new DriveServer();
            HttpHandler vision = new VisionServer();
            HttpHandler byHost = exchange -> {
                switch (hostOf(exchange)) {
                    case Backend.HOST_WEB:
                    case Backend.HOST_API:
                        backend.handle(exchange);
                        break;
                    case "www.googleapis.com":
                        drive.handle(exchange);
                        break;
                    case "vision.googleapis.com":
                        vision.handle(exchange);
                        break;
                    default:
                        exchange.sendResponseHeaders(421, -1);
                        exchange.close();
                }
            };
            InetAddress loopback = InetAddress.getLoopbackAddress();
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
            http.createContext("/", exchange -> {
                // Only the ApiService host is reached over plain HTTP.
                if (hostOf(exchange).equals(Backend.HOST_SERVICE)) {
                    backend.handle(exchange);
                } else {
                    exchange.sendResponseHeaders(421, -1);
                    exchange.close();
                }
            });
            http.setExecutor(threads);
            HttpsServer https;
            try {
                https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            } catch (IOException | GeneralSecurityException | RuntimeException e) {
                http.stop(0);
                throw e;
            }
            https.createContext("/", byHost);
            https.setExecutor(threads);
            http.start();
            https.start();
            started = true;
            System.setProperty("standin.started", "true");
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("stand-in servers could not start: " + e, e);
        }
    }

    static String hostOf(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            return "";
        }
        int colon = host.lastIndexOf(':');
        return (colon < 0 ? host : host.substring(0, colon)).toLowerCase(Locale.US);
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        String path = System.getProperty("standin.keyStore");
        String password = System.getProperty("standin.keyStorePassword");
        if (path == null || password == null) {
            throw new GeneralSecurityException("standin.keyStore and standin.keyStorePassword must be set");
        }
        // The JDK's own key store and key manager, whatever else a test host has installed.
        KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(store, password.toCharArray());
        // The first TLS provider: under Robolectric that is Conscrypt, whose engine works where the
        // JDK's would fail (it cannot set up its curve list once Conscrypt is the first provider).
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
