package com.weltatra.yizhiliao;

import android.app.Application;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.activity.ConvertActivity;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.entity.ApiKeyEntity;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.net.task.RobotMessageTask;
import com.weltatra.yizhiliao.result.ApiKeyResult;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.result.ChannelResult;
import com.weltatra.yizhiliao.result.CommonParseArryModel;
import com.weltatra.yizhiliao.result.IndexResult;
import com.weltatra.yizhiliao.result.JoinKeyResult;
import com.weltatra.yizhiliao.result.SendGiftResult;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.PrefsManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * L9 and the backend's rules as the app reaches them: ApiService -> ApiClient -> OkHttpRequester (form
 * requests with the appkey header) and BaseAsyncTask -> HttpUtil, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendApiTest {

    private final ApiService api = ApiService.getInstance();

    @Before
    public void setUp() {
        TestSupport.startBackend();
        BackendServer.reset();
        AppUtils.appkey = "";
    }

    @After
    public void tearDown() {
        ApiUrls.setBaseUrl(BackendServer.BASE);
        AppUtils.appkey = "";
    }

    /** Sends one ApiService request and returns the body its callback got. */
    private static String call(Consumer<HttpCallback> request) throws InterruptedException {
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
        return GsonUtils.fromJson3(body, BaseResult.class).getResult();
    }

    /** Signs in as LoginActivity does and keeps the apikey where ApiClient reads it. */
    private ApiKeyEntity signIn(String platform, String id) throws InterruptedException {
        ApiKeyResult login = GsonUtils.fromJson3(
                call(cb -> api.bindThirdParty(platform, "local-" + platform + "-" + id, cb)), ApiKeyResult.class);
        assertEquals(0, login.getResult());
        PrefsManager.getInstance().putString("apikey", login.getData().getAppkey());
        return login.getData();
    }

    @Test
    public void loginGivesApikeyThatTheAppkeyHeaderCarries() throws Exception {
        ApiKeyEntity sinta = signIn("google", "sinta");
        assertEquals(1001, sinta.getUid());
        assertFalse(sinta.isNewCreated());
        assertEquals(0, result(call(api::getProfile)));

        // a sign-in token of another platform is refused; an unknown account is created
        assertEquals(1, result(call(cb -> api.bindThirdParty("facebook", "local-google-sinta", cb))));
        ApiKeyEntity fresh = signIn("google", "newcomer");
        assertEquals(3001, fresh.getUid());
        assertTrue(fresh.isNewCreated());

        // a wrong stored key answers 2; AppUtils.appkey, when set, is sent instead of the stored one
        PrefsManager.getInstance().putString("apikey", "wrong");
        assertEquals(2, result(call(api::getProfile)));
        AppUtils.appkey = sinta.getAppkey();
        assertEquals(0, result(call(api::getProfile)));

        // the host is one setting: a base without the slash gets one, and every URL follows it
        ApiUrls.setBaseUrl(BackendServer.BASE.substring(0, BackendServer.BASE.length() - 1));
        assertEquals(BackendServer.BASE + "api/relation/like", ApiUrls.likeUrl);
        assertEquals(BackendServer.BASE + "api/account?uid=a+b", ApiUrls.getAccountUrl("a b"));
        ApiUrls.setBaseUrl("http://127.0.0.1:1/");
        assertEquals("http://127.0.0.1:1/api/gift/send", ApiUrls.giftSendUrl);
    }

    @Test
    public void expiredTokenInBaseAsyncTaskBroadcastsReLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AgoraOnlySignal.getInstance().init(app);
        String stale = signIn("facebook", "budi").getAppkey();
        signIn("facebook", "budi");
        PrefsManager.getInstance().putString("apikey", stale);

        new RobotMessageTask(app, "").execute(ApiUrls.getRobotMessageUrl("0"));

        TestSupport.waitUntil(() -> PrefsManager.getInstance().getString("apikey").isEmpty());
        Intent broadcast = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.miumiu.yizhiliao.token".equals(intent.getAction())) {
                broadcast = intent;
            }
        }
        assertNotNull(broadcast);
        assertEquals("token expired, please sign in again", broadcast.getStringExtra("intend_data"));
        assertEquals(ConvertActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void giftWithTooFewCoinsAnswers8AndTakesNothing() throws Exception {
        signIn("facebook", "budi");
        SendGiftResult refused = GsonUtils.fromJson3(call(cb -> api.sendGift("4", "1001", "1", cb)),
                SendGiftResult.class);
        assertEquals(8, refused.getResult());
        assertEquals(120, BackendServer.getCoins(2001));

        SendGiftResult sent = GsonUtils.fromJson3(call(cb -> api.sendGift("1", "1001", "2", cb)),
                SendGiftResult.class);
        assertEquals(0, sent.getResult());
        assertEquals(100, sent.getData().getDeposit());
        assertEquals(100, BackendServer.getCoins(2001));
    }

    @Test
    public void callRenewTakesCoinsEachMinuteUntilTheyRunOut() throws Exception {
        String budi = signIn("facebook", "budi").getAppkey();
        String sinta = signIn("google", "sinta").getAppkey();

        PrefsManager.getInstance().putString("apikey", budi);
        String channel = GsonUtils.fromJson3(call(cb -> api.fetchWallet("1001", cb)), ChannelResult.class)
                .getData().getChannel();
        PrefsManager.getInstance().putString("apikey", sinta);
        assertEquals(0, result(call(cb -> api.joinVideo(channel, cb))));
        assertEquals(60, BackendServer.getCoins(2001));

        PrefsManager.getInstance().putString("apikey", budi);
        JoinKeyResult renewed = GsonUtils.fromJson3(call(cb -> api.renewVideo(channel, cb)), JoinKeyResult.class);
        assertEquals(0, renewed.getResult());
        assertEquals(0, BackendServer.getCoins(2001));
        assertEquals(8, result(call(cb -> api.renewVideo(channel, cb))));
        assertEquals(0, BackendServer.getCoins(2001));
    }

    @Test
    public void followTogglesTheFollowedListAndLikeCount() throws Exception {
        signIn("facebook", "budi");
        JSONObject followed = new JSONObject(call(cb -> api.updateState("1001", 1, cb))).getJSONObject("data");
        assertEquals(1, followed.getInt("followState"));
        assertEquals(List.of("1001"), followedUids());
        assertEquals(1, new JSONObject(call(cb -> api.updateState("1001", 1, cb))).getJSONObject("data").getInt("followState"));

        JSONObject unfollowed = new JSONObject(call(cb -> api.updateState("1001", 0, cb))).getJSONObject("data");
        assertEquals(0, unfollowed.getInt("followState"));
        assertEquals(followed.getInt("likeCount") - 1, unfollowed.getInt("likeCount"));
        assertTrue(followedUids().isEmpty());
    }

    private List<String> followedUids() throws InterruptedException {
        CommonParseArryModel<Broadcaster> list = GsonUtils.fromJsonType(call(cb -> api.fetchFollowedList(0, 20, cb)),
                new TypeToken<CommonParseArryModel<Broadcaster>>() {
                }.getType());
        List<String> uids = new ArrayList<>();
        for (Broadcaster b : list.getData()) {
            uids.add(b.getUid());
        }
        return uids;
    }

    @Test
    public void recommendedListPagesByBeginAndCount() throws Exception {
        signIn("facebook", "budi");
        IndexResult first = GsonUtils.fromJson3(call(cb -> api.fetchRecommendList(0, 3, cb)), IndexResult.class);
        IndexResult rest = GsonUtils.fromJson3(call(cb -> api.fetchRecommendList(3, 3, cb)), IndexResult.class);

        assertEquals(3, first.getData().getBroadcasters().size());
        assertTrue(first.getData().getPage().isHasNext());
        assertEquals(1, rest.getData().getBroadcasters().size());
        assertFalse(rest.getData().getPage().isHasNext());
        for (Broadcaster b : first.getData().getBroadcasters()) {
            assertFalse(b.getUid().equals(rest.getData().getBroadcasters().get(0).getUid()));
        }
    }
}
