/*
 * Each test starts a loopback HttpServer on a free port, sends requests through one
 * OkHttpRequester, and reads the results from two blocking queues. The server's handler adds one
 * line per request to seen, and the shared callback adds one entry per answer to calls. Requests
 * complete on other threads, so the tests wait on the queues with timeouts rather than checking
 * right after sendRequest. setUp must run before any test so that base holds the live port, and
 * tearDown stops the server so the next test can bind a new one.
 */
package com.weltatra.yizhiliao;

import com.sun.net.httpserver.HttpServer;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.web.http.OkHttpRequester;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs L1/L2 (com.weltatra.web): OkHttpRequester's request building and its callback rules, against a
 * loopback server that records each request and answers with the status its path names (/s200, /s500).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

    /**
     * Replaced for every test; setUp creates and starts it and tearDown stops it.
     */
    private HttpServer server;
    /**
     * Ends with "/" so tests append a path such as "s200" directly.
     */
    private String base;
    /** Each request the server saw: "METHOD uri | content-type | body | appkey header". */
    private final BlockingQueue<String> seen = new LinkedBlockingQueue<>();
    /** Each callback: "success:body" or "failure:keys". */
    private final BlockingQueue<Object> calls = new LinkedBlockingQueue<>();
    private final OkHttpRequester requester = new OkHttpRequester();

    /**
     * Successes are stored with a "success:" prefix so a plain equality check tells them apart,
     * while failures keep the error map itself so tests can inspect its keys.
     */
    private final HttpCallback callback = new HttpCallback() {
        @Override
        public void onSuccess(String data) {
            calls.add("success:" + data);
        }

        @Override
        public void onFailure(Map<String, ?> error) {
            calls.add(error);
        }
    };

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, read back below; a backlog of 0 leaves the
        // queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so one handler serves /s200, /s404 and /s500.
        server.createContext("/", ex -> {
            // The body is read fully before answering; an empty body becomes "", which is why
            // expected lines show two spaces between the bars.
            byte[] body = ex.getRequestBody().readAllBytes();
            // getFirst yields null for a missing header, and string concatenation turns it into
            // the text "null" seen in the expected lines.
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " | "
                    + ex.getRequestHeaders().getFirst("Content-Type") + " | "
                    + new String(body, StandardCharsets.UTF_8) + " | " + ex.getRequestHeaders().getFirst("appkey"));
            // substring(2) drops the leading "/s", so "/s404" gives status 404; the query string
            // is not part of getPath and is ignored.
            int status = Integer.parseInt(ex.getRequestURI().getPath().substring(2));
            byte[] answer = ("answer " + status).getBytes(StandardCharsets.UTF_8);
            // A fixed length equal to the answer's byte count, for example 10 bytes for "answer
            // 200"; the status comes straight from the path.
            ex.sendResponseHeaders(status, answer.length);
            // Closing the response body completes the exchange.
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once.
        server.stop(0);
    }

    /**
     * Takes alternating keys and values; a LinkedHashMap keeps their order, so query and form
     * strings come out in a predictable order, and null values are kept so the requester's
     * handling of them can be tested.
     */
    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Waits up to 10 s for the next callback and fails the test if none arrives.
     */
    private Object nextCall() throws InterruptedException {
        Object call = calls.poll(10, TimeUnit.SECONDS);
        assertNotNull("no callback within 10 s", call);
        return call;
    }

    @Test
    public void emptyUrlGetsNoCallback() throws Exception {
        // An empty URL and a null URL, for both type 0 and type 1, are expected to send nothing
        // and call back nothing.
        requester.sendRequest(0, "", map("a", "1"), null, callback);
        requester.sendRequest(1, null, map("a", "1"), null, callback);
        requester.sendRequest(0, base + "s200", null, null, callback);

        assertEquals("success:answer 200", nextCall());
        // The handler records a request before it answers, so once the callback has arrived
        // exactly one request, the valid one, is in seen.
        assertEquals(1, seen.size());
        // A short wait confirms that no late callback from the two empty-URL calls arrives.
        assertNull(calls.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void getAppendsEncodedQueryWithoutNullValuesAndSendsHeaders() throws Exception {
        // The parameters are added to the existing "?x=1" with "&": the space becomes "+", é
        // becomes its UTF-8 bytes %C3%A9, & becomes %26 and the null-valued b is dropped.
        requester.sendRequest(0, base + "s200?x=1", map("a", "1 2", "b", null, "c", "é&"), map("appkey", "k1"),
                callback);
        assertEquals("success:answer 200", nextCall());
        assertEquals("GET /s200?x=1&a=1+2&c=%C3%A9%26 | null |  | k1", seen.take());

        // When every value is null, no "?" is added at all.
        requester.sendRequest(0, base + "s200", map("b", null), null, callback);
        nextCall();
        assertEquals("GET /s200 | null |  | null", seen.take());
    }

    @Test
    public void postSendsFormWithoutNullValues() throws Exception {
        // Type 1 sends a form body and keeps the URL's own query; here a space is encoded as %20,
        // unlike the "+" used in the GET query.
        requester.sendRequest(1, base + "s200?x=1", map("a", "1 2", "b", null), map("appkey", "k2"), callback);
        assertEquals("success:answer 200", nextCall());
        assertEquals("POST /s200?x=1 | application/x-www-form-urlencoded | a=1%202 | k2", seen.take());

        // Type 2 also sends a POST, and null parameters still produce the form content type with
        // an empty body.
        requester.sendRequest(2, base + "s200", null, null, callback);
        nextCall();
        assertEquals("POST /s200 | application/x-www-form-urlencoded |  | null", seen.take());
    }

    @Test
    public void non2xxStatusReachesOnFailure() throws Exception {
        // The two requests run concurrently, so the order in which they arrive is not fixed and
        // the check below compares sets.
        requester.sendRequest(0, base + "s500", null, null, callback);
        requester.sendRequest(1, base + "s404", map("a", "1"), null, callback);
        Set<String> received = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            String request = seen.poll(10, TimeUnit.SECONDS);
            assertNotNull("no request within 10 s", request);
            received.add(request);
        }
        assertEquals(new HashSet<>(Arrays.asList("GET /s500 | null |  | null",
                "POST /s404 | application/x-www-form-urlencoded | a=1 | null")), received);

        // The two failures may arrive in either order; each carries the OkHttp Call under
        // "key_call".
        for (int i = 0; i < 2; i++) {
            Map<?, ?> error = (Map<?, ?>) nextCall();
            assertTrue(error.get("key_call") instanceof Call);
        }
    }

    @Test
    public void ioExceptionReachesOnFailureWithCallAndException() throws Exception {
        int closedPort;
        // Binding to port 0 and then closing the socket gives a port with no listener, so the
        // connection is refused. Another process could take the port in between.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        requester.sendRequest(0, "http://127.0.0.1:" + closedPort + "/", null, null, callback);

        Map<?, ?> error = (Map<?, ?>) nextCall();
        // A transport failure carries exactly two entries, the Call and the IOException.
        assertEquals(2, error.size());
        assertTrue(error.get("key_call") instanceof Call);
        assertTrue(error.get("key_exception") instanceof IOException);
    }
}
