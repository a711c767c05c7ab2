/*
 * Checks how HttpHelper turns replies into a null result plus an error code, read back from the
 * same helper after the call, so each case uses a fresh helper. A loopback JDK HTTP server answers
 * by path: 401 and 403 give 1807 for both get and postJson, and an empty body or text without an
 * object gives 1804. A malformed object gives 1801, and an object with text around it is still
 * parsed. A raw socket that resets the connection during a post yields 1800.
 */
package com.jalratix.streetsupplychain.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    private static HttpHelper helper() {
        return new HttpHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void repliesMapToErrorCodes() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when building the base
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Paths double as the status: "/401" and "/403" reply with that code, and every other path
        // replies with 200.
        Map<String, String> bodies = Map.of("/401", "", "/403", "", "/empty", "", "/text", "no object here",
                "/broken", "x{\"a\":}y", "/wrapped", "x{\"a\":1}y");
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = bodies.get(path).getBytes(StandardCharsets.UTF_8);
            // The request body is read in full before the reply is sent, so the postJson upload
            // completes first.
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(path.startsWith("/40") ? Integer.parseInt(path.substring(1)) : 200,
                    body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            HttpHelper get = helper();
            assertNull(get.get(base + "/401"));
            assertEquals(1807, get.getErrorCode());
            HttpHelper post = helper();
            assertNull(post.postJson(base + "/403", new JSONObject()));
            assertEquals(1807, post.getErrorCode());

            // Each row holds a path and its expected code; the path also serves as the assertion
            // message, so a failing row names itself.
            String[][] cases = {{"/empty", "1804"}, {"/text", "1804"}, {"/broken", "1801"}};
            for (String[] c : cases) {
                HttpHelper helper = helper();
                assertNull(c[0], helper.get(base + c[0]));
                assertEquals(c[0], Integer.parseInt(c[1]), helper.getErrorCode());
            }
            // "x{"a":1}y" still yields a = 1, so text around a valid object is tolerated, unlike
            // "x{"a":}y", which gives 1801.
            assertEquals(1, helper().get(base + "/wrapped").getInt("a"));
        } finally {
            // stop(0) shuts the server down at once, even when an assertion has failed.
            server.stop(0);
        }
    }

    @Test
    public void connectionResetIsReportedAsTimeout() throws Exception {
        // The accept loop runs until accept throws, which happens when this socket closes at the
        // end of the try block.
        try (ServerSocket socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread resetter = new Thread(() -> {
                while (true) {
                    try (Socket client = socket.accept()) {
                        // The reset waits for the whole request, so it meets the wait for the reply.
                        String request = "";
                        byte[] buffer = new byte[1024];
                        int count;
                        // Reads until the header block ends and the "{}" body of the empty
                        // JSONObject has arrived, or until the stream ends.
                        while (!request.endsWith("\r\n\r\n{}") && (count = client.getInputStream().read(buffer)) > 0) {
                            request += new String(buffer, 0, count, StandardCharsets.UTF_8);
                        }
                        // Lingering with a zero timeout makes the close that follows send a reset
                        // instead of a normal close.
                        client.setSoLinger(true, 0);
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            resetter.start();
            HttpHelper helper = helper();
            assertNull(helper.postJson("http://127.0.0.1:" + socket.getLocalPort() + "/api/store/add", new JSONObject()));
            // A reset while the reply is awaited is reported as 1800, the code the test name calls
            // a timeout.
            assertEquals(1800, helper.getErrorCode());
        }
    }
}
