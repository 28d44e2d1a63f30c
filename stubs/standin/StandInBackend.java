// Stand-in for the shop's servers (its REST API and its customer-service chat server), run on this machine:
// REST over HTTPS and the chat WebSocket over TLS, both on port 443 of the addresses the hosts file gives
// shop.example (127.0.0.1) and www.chatserver.example (127.0.0.2), answering from one
// Store seeded from stubs/standin/store.json. The hosts file and certificate come from tools/make-tls.sh.
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInBackend {
    private static volatile Store store;
    private static ChatServer chat;
    private static HttpsServer rest;

    private StandInBackend() {
    }

    /** Starts both servers once per JVM (later calls return at once). */
    public static synchronized void start() {
        if (rest != null) return;
        if (System.getProperty("sun.net.httpserver.nodelay") == null) System.setProperty("sun.net.httpserver.nodelay", "true");
        Object other = System.getProperties().get("standin.stop");
        if (other instanceof Runnable) ((Runnable) other).run(); // servers started by another class loader (sandbox)
        try {
            store = new Store(dataFile());
            SSLContext ssl = sslContext();
            chat = new ChatServer(ssl, address("www.chatserver.example", "127.0.0.2"));
            chat.start();
            if (!chat.started.await(10, TimeUnit.SECONDS) || chat.failure != null) {
                throw new IllegalStateException("chat server did not start", chat.failure);
            }
            HttpsServer server = HttpsServer.create(address("shop.example", "127.0.0.1"), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", new Rest(chat));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-rest");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            rest = server;
            System.getProperties().put("standin.stop", (Runnable) StandInBackend::stop);
        } catch (Exception e) {
            try {
                if (chat != null) chat.stop(0);
            } catch (Exception ignored) {
                // already closed
            }
            throw new IllegalStateException("stand-in backend did not start: " + e, e);
        }
    }

    private static synchronized void stop() {
        if (rest == null) return;
        try {
            rest.stop(0);
            chat.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        rest = null;
    }

    /** Puts the store back to the data file's content; open chat connections stay. */
    public static synchronized void reset() {
        try {
            store = new Store(dataFile());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Store store() {
        return store;
    }

    /** Whether a member (the app's uid, or a visitor) has verified on an open chat connection. */
    public static boolean isOnline(String memberId) {
        return chat != null && chat.isOnline(memberId);
    }

    /** Where the hosts file (-Djdk.net.hosts.file) points the name, else the fallback; port 443. */
    private static InetSocketAddress address(String host, String fallback) {
        try {
            return new InetSocketAddress(InetAddress.getByName(host), 443);
        } catch (UnknownHostException e) {
            return new InetSocketAddress(fallback, 443);
        }
    }

    static Path dataFile() {
        return Paths.get(System.getProperty("standin.store", "stubs/standin/store.json"));
    }

    /** TLS with the key made by tools/make-tls.sh (server.p12, next to the trust store). "TLS" from whichever
     *  provider is first: under Robolectric that is Conscrypt, and the JDK's own provider then fails. */
    private static SSLContext sslContext() throws Exception {
        File dir = new File(System.getProperty("javax.net.ssl.trustStore", "target/tls/truststore.p12")).getParentFile();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in backend: REST on " + rest.getAddress() + ", chat on " + chat.getAddress() + "/websocket");
        Thread.currentThread().join();
    }
}
