/*
 * Exercises the app's request layer against BackendServer. Each test sends calls through
 * ApiService with an HttpCallback, blocks until the body arrives, and decodes the result code with
 * GsonUtils. setUp and tearDown bracket every test so that the appkey override is empty and the
 * base URL points back at BackendServer.BASE, because the login test changes both. The second test
 * runs its own JDK HttpServer to check how HttpUtil.postJson decodes a reply whose Content-Type
 * names no charset.
 */
package com.weltatra.yizhiliao;

import com.sun.net.httpserver.HttpServer;
import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.entity.ApiKeyEntity;
import com.weltatra.yizhiliao.net.HttpUtil;
import com.weltatra.yizhiliao.result.ApiKeyResult;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.PrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * L9 as the app reaches it: ApiService -> ApiClient -> OkHttpRequester (form requests with the appkey header),
 * against the backend stand-in; and how HttpUtil's JSON POST reads a reply.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendApiTest {

    /**
     * The test below shows that these calls pick up the key from PrefsManager or AppUtils.appkey
     * as they stand when each request is made.
     */
    private final ApiService api = ApiService.getInstance();

    @Before
    public void setUp() {
        TestSupport.startBackend();
        // Resetting before each test lets the uids asserted below (1001 for the existing account,
        // 3001 for the first new one) hold in any test order.
        BackendServer.reset();
        // With AppUtils.appkey empty, the key stored in PrefsManager is the one sent.
        AppUtils.appkey = "";
    }

    @After
    public void tearDown() {
        // The login test moves the base URL to port 1, so restoring it here lets later tests in
        // the run reach the server again.
        ApiUrls.setBaseUrl(BackendServer.BASE);
        AppUtils.appkey = "";
    }

    /** Sends one ApiService request and returns the body its callback got. */
    private static String call(Consumer<HttpCallback> request) throws InterruptedException {
        // The queue hands the body from whichever thread runs onSuccess to the test thread. Only
        // onSuccess adds to it, so any other outcome ends in the 10 s poll returning null and the
        // assertion failing.
        final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        request.accept(new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                bodies.add(data);
            }
        });
        String body = bodies.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer within 10 s", body);
        return body;
    }

    private static int result(String body) {
        // Only the shared result field is read; in these tests 0 is success, 1 a token refused for
        // its platform and 2 an unknown apikey.
        return GsonUtils.fromJson3(body, BaseResult.class).getResult();
    }

    /** Signs in as LoginActivity does and keeps the apikey where ApiClient reads it. */
    private ApiKeyEntity signIn(String platform, String id) throws InterruptedException {
        // The token has the form local-<platform>-<id>; for example, platform google and id
        // newcomer give local-google-newcomer.
        ApiKeyResult login = GsonUtils.fromJson3(
                call(cb -> api.thirdPartyLogin(platform, "local-" + platform + "-" + id, cb)), ApiKeyResult.class);
        assertEquals(0, login.getResult());
        // Stored under the prefs key apikey, the key the app's calls use unless AppUtils.appkey is
        // set.
        PrefsManager.getInstance().putString("apikey", login.getData().getAppkey());
        return login.getData();
    }

    @Test
    public void loginGivesApikeyThatTheAppkeyHeaderCarries() throws Exception {
        // On a reset server this Google account already exists as uid 1001, so isNewCreated is
        // false, and getProfile with its key answers 0.
        ApiKeyEntity sinta = signIn("google", "sinta");
        assertEquals(1001, sinta.getUid());
        assertFalse(sinta.isNewCreated());
        assertEquals(0, result(call(api::getProfile)));

        // a sign-in token of another platform is refused; an unknown account is created
        assertEquals(1, result(call(cb -> api.thirdPartyLogin("facebook", "local-google-sinta", cb))));
        // An id the server has not seen is created with the next uid, 3001, and isNewCreated true.
        ApiKeyEntity fresh = signIn("google", "newcomer");
        assertEquals(3001, fresh.getUid());
        assertTrue(fresh.isNewCreated());

        // a wrong stored key answers 2; AppUtils.appkey, when set, is sent instead of the stored one
        PrefsManager.getInstance().putString("apikey", "wrong");
        assertEquals(2, result(call(api::getProfile)));
        AppUtils.appkey = sinta.getAppkey();
        // The stored key is still wrong at this point, so the 0 comes only from the override.
        assertEquals(0, result(call(api::getProfile)));

        // the host is one setting: a base without the slash gets one, and every URL follows it
        ApiUrls.setBaseUrl(BackendServer.BASE.substring(0, BackendServer.BASE.length() - 1));
        // Example: BASE goes in without its trailing slash, and likeUrl still comes out as BASE
        // followed by api/relation/like, so the slash was restored.
        assertEquals(BackendServer.BASE + "api/relation/like", ApiUrls.likeUrl);
        // The uid is form-encoded into the query, so the space in "a b" becomes a plus sign.
        assertEquals(BackendServer.BASE + "api/account?uid=a+b", ApiUrls.getAccountUrl("a b"));
        // Fields such as giftSendUrl are rebuilt on every setBaseUrl call rather than fixed once.
        ApiUrls.setBaseUrl("http://127.0.0.1:1/");
        assertEquals("http://127.0.0.1:1/api/gift/send", ApiUrls.giftSendUrl);
    }

    @Test
    public void jsonPostReplyNamingNoCharsetIsReadAsUtf8() throws Exception {
        // The message holds non-ASCII characters that take several bytes in UTF-8, so reading the
        // reply with any other charset would fail the comparison.
        byte[] reply = "{\"result\":0,\"message\":\"C\u1ea3m \u01a1n\"}".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, which is read back through getAddress() to
        // build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The request body is drained before the reply is sent.
            ex.getRequestBody().readAllBytes();
            // The Content-Type deliberately names no charset; this is the case under test.
            ex.getResponseHeaders().set("Content-Type", "application/json");
            // The length passed is the byte count, not the character count, so the client reads
            // exactly the UTF-8 bytes.
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            assertEquals(new String(reply, StandardCharsets.UTF_8),
                    HttpUtil.postJson("http://127.0.0.1:" + server.getAddress().getPort() + "/", "{}"));
        } finally {
            // The finally block stops the server even when the assertion fails, and stop(0) does
            // not wait for open exchanges.
            server.stop(0);
        }
    }
}
