package tv.dalneno.testing;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts the content server stand-in (stubs/server.py) once per test JVM on a free local port and
 * points the app at it through the system property that DalneNoApi reads. A class may instead run it
 * on a catalogue of its own ({@link #start(String)}, edited with {@link #setCatalog(String)}), stop it
 * and start it again on the same port, or point the app at the port before the server is up.
 */
public final class ContentServer {
    private static Process process;
    private static int port;
    private static File catalog;
    private static int writes;

    private ContentServer() {}

    /** The server on its own data file (stubs/catalog.json). */
    public static synchronized String start() {
        if (process == null) launch(null);
        return base();
    }

    /** The server on a private copy holding [catalogJson]; again on the same port after {@link #stop()}. */
    public static synchronized String start(String catalogJson) {
        if (process == null) {
            setCatalog(catalogJson);
            launch(catalog);
        }
        return base();
    }

    /** Points the app at the server's port (a free one, nothing listening yet). */
    public static synchronized String base() {
        if (port == 0) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        String base = "http://127.0.0.1:" + port + "/api/v1/";
        System.setProperty("dalneno.api_base_url", base);
        return base;
    }

    public static int port() {
        return port;
    }

    /** Rewrites the private catalogue; the server re-reads it when the file's time changes, so each write moves it on. */
    public static synchronized void setCatalog(String catalogJson) {
        try {
            if (catalog == null) {
                catalog = File.createTempFile("content-server-catalog", ".json");
                catalog.deleteOnExit();
            }
            Files.write(catalog.toPath(), catalogJson.getBytes(StandardCharsets.UTF_8));
            catalog.setLastModified(System.currentTimeMillis() + 1000L * ++writes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the server and waits until it is gone (its port closed). */
    public static synchronized void stop() {
        if (process == null) return;
        try {
            process.destroyForcibly().waitFor();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        process = null;
    }

    private static void launch(File catalogFile) {
        base();
        try {
            File script = new File(System.getProperty("stub.server", "stubs/server.py"));
            ProcessBuilder builder = catalogFile == null
                    ? new ProcessBuilder("python3", script.getPath(), "--port", String.valueOf(port))
                    : new ProcessBuilder("python3", script.getPath(), "--port", String.valueOf(port), "--catalog", catalogFile.getPath());
            Process started = builder.redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(System.getProperty("java.io.tmpdir"), "content-server-" + port + ".log")))
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
            process = started;
            long deadline = System.currentTimeMillis() + 10_000;
            while (true) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    break;
                } catch (IOException notYet) {
                    if (System.currentTimeMillis() > deadline) throw new IllegalStateException("content server did not start");
                    Thread.sleep(50);
                }
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The analytics events the server stored, as its JSON text. */
    public static String events() {
        return request("GET", "/__events");
    }

    public static void reset() {
        request("POST", "/__reset");
    }

    private static String request(String method, String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
            connection.setRequestMethod(method);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
