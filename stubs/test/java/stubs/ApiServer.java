package stubs;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the HTTPS servers the code reaches by name (api.example, the report host, the COS
 * bucket): one HTTPS server on port 443 of the address stubs/hosts gives those names, with the
 * self-signed key store that the tests' JVM trusts. Each server stand-in adds its paths.
 */
public final class ApiServer {
    private static HttpsServer server;

    private ApiServer() {
    }

    /** Serves path (and what lies under it) with handler from now on, replacing an earlier one. */
    public static synchronized void handle(String path, HttpHandler handler) {
        if (server == null) {
            server = start();
        }
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException notYetServed) {
            // first handler for this path
        }
        server.createContext(path, handler);
    }

    private static HttpsServer start() {
        String store = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(store)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getByName("api.example"), 443), 16);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
            return https;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("cannot start the HTTPS stand-in", e);
        }
    }
}
