package tv.dalneno.testing;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts the content server stand-in (stubs/server.py) once per test JVM on a free local port and
 * points the app at it through the system property that DalneNoApi reads.
 */
public final class ContentServer {
    private static Process process;
    private static int port;

    private ContentServer() {}

    public static synchronized String start() {
        if (process == null) {
            try {
                try (ServerSocket socket = new ServerSocket(0)) {
                    port = socket.getLocalPort();
                }
                File script = new File(System.getProperty("stub.server", "stubs/server.py"));
                process = new ProcessBuilder("python3", script.getPath(), "--port", String.valueOf(port))
                        .redirectErrorStream(true)
                        .redirectOutput(new File(System.getProperty("java.io.tmpdir"), "content-server-" + port + ".log"))
                        .start();
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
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
        String base = "http://127.0.0.1:" + port + "/api/v1/";
        System.setProperty("dalneno.api_base_url", base);
        return base;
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
