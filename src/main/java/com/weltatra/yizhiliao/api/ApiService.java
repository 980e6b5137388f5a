/*
 * Turns each app feature into one HTTP call through the inherited get and post. Every method fills
 * a fresh HashMap of string parameters and picks a URL from ApiUrls or takes one from the caller.
 * It then hands the caller's callback straight on, so results reach the caller only through that
 * callback. Ints are sent as decimal strings, and a few optional values are added only when
 * non-empty. getInstance builds one shared instance on first use and returns that same object
 * afterwards.
 */
package com.weltatra.yizhiliao.api;

import android.text.TextUtils;

import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.model.RegisterModel;
import com.weltatra.yizhiliao.util.ApiUrls;

import java.util.HashMap;
import java.util.Map;

public class ApiService extends ApiClient {

    /**
     * Holds the shared instance once getInstance has created it; nothing here clears it.
     */
    private static ApiService instance;

    /**
     * Public, so further instances can still be made, and each gets its own OkHttpRequester from
     * ApiClient's constructor.
     */
    public ApiService() {

    }

    /**
     * The first call creates and stores the instance, and every later call returns that stored
     * object instead of building another.
     */
    public static ApiService getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new ApiService();
        return instance;
    }

    /**
     * The account base URL is shared by three methods: getUser GETs it with uid, getProfile GETs
     * it with no parameters, and updatePortrait POSTs portrait to it.
     */
    public void getUser(String uid, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        get(ApiUrls.getAccountBaseUrl(), params, callback);
    }

    public void getUserInfo(String uid, HttpCallback callback) {
        // Same uid query as getUser, but sent to userInfoUrl with locked always fixed to "1".
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("locked", "1");
        get(ApiUrls.userInfoUrl, params, callback);
    }

    /**
     * Passes a null parameter map, as getGifts, getSubscriptions, getConfig and leaveVideo also
     * do.
     */
    public void getProfile(HttpCallback callback) {
        get(ApiUrls.getAccountBaseUrl(), null, callback);
    }

    /**
     * page is sent as begin and pageSize as count, both in decimal, so page 2 with pageSize 20
     * gives begin "2" and count "20". The followed, follower and recommend lists use the same two
     * keys.
     */
    public void fetchPageList(int page, int pageSize, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("begin", String.valueOf(page));
        params.put("count", String.valueOf(pageSize));
        get(ApiUrls.getHotListUrl(), params, callback);
    }

    public void fetchFollowedList(int page, int pageSize, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("begin", String.valueOf(page));
        params.put("count", String.valueOf(pageSize));
        get(ApiUrls.followedListUrl, params, callback);
    }

    public void fetchFollowerList(int page, int pageSize, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("begin", String.valueOf(page));
        params.put("count", String.valueOf(pageSize));
        get(ApiUrls.followerListUrl, params, callback);
    }

    //推荐列表
    public void fetchRecommendList(int page, int pageSize, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("begin", String.valueOf(page));
        params.put("count", String.valueOf(pageSize));
        get(ApiUrls.getRecommendBaseUrl(), params, callback);
    }

    /**
     * The five channel methods from here to cancelVideo each post rid under the key channel and
     * differ only in URL.
     */
    public void joinVideo(String rid, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("channel", rid);
        post(ApiUrls.videoJoinUrl, params, callback);
    }

    public void refuseVideo(String rid, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("channel", rid);
        post(ApiUrls.videoRefuseUrl, params, callback);
    }

    public void renewVideo(String rid, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("channel", rid);
        post(ApiUrls.videoRenewUrl, params, callback);
    }

    public void endVideo(String rid, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("channel", rid);
        post(ApiUrls.videoEndUrl, params, callback);
    }

    public void cancelVideo(String rid, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("channel", rid);
        post(ApiUrls.videoCancelUrl, params, callback);
    }

    /**
     * giftId goes out under the key uid, as it also does in sendGift.
     */
    public void getGift(String giftId, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", giftId);
        get(ApiUrls.giftUrl, params, callback);
    }

    public void sendGift(String giftId, String receiverId, String quantity, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", giftId);
        params.put("receiverId", receiverId);
        // quantity is forwarded as the caller's string, with no parsing or range check.
        params.put("quantity", quantity);
        post(ApiUrls.giftSendUrl, params, callback);
    }

    public void callVideo(String cuid, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        // cuid is sent under the key uid.
        params.put("uid", cuid);
        post(ApiUrls.videoCallUrl, params, callback);
    }

    public void getGifts(HttpCallback callback) {
        get(ApiUrls.giftsUrl, null, callback);
    }

    public void createVipOrder(String cid, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("cid", cid);
        post(ApiUrls.vipOrderUrl, params, callback);
    }

    public void getSubscriptions(HttpCallback callback) {
        get(ApiUrls.subscriptionCommoditiesUrl, null, callback);
    }

    public void getConfig(HttpCallback callback) {
        get(ApiUrls.getConfigUrl(), null, callback);
    }

    public void createOrder(String commodityId, String referee, int payType, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        // commodityId is sent as uid, and payType in decimal. referee is left out
        // entirely when it is null or empty.
        params.put("uid", commodityId);
        params.put("payType", String.valueOf(payType));
        if (!TextUtils.isEmpty(referee)) {
            params.put("referee", referee);
        }
        post(ApiUrls.orderCreateUrl, params, callback);
    }

    /**
     * state is posted in decimal to likeUrl; for example, state 1 goes out as "1".
     */
    public void updateState(String uid, int state, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("state", String.valueOf(state));
        post(ApiUrls.likeUrl, params, callback);
    }

    public void leaveVideo(HttpCallback callback) {
        post(ApiUrls.videoLeaveUrl, null, callback);
    }

    //第三方登录
    public void thirdPartyLogin(String platform, String token, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The token argument goes as accessToken, and the platform argument goes as type.
        params.put("accessToken", token);
        params.put("type", platform);
        post(ApiUrls.getLoginUrl(), params, callback);
    }

    //注册
    public void register(RegisterModel registerModel, HttpCallback callback) {
        // registerModel must be non-null because its getters are called directly. id, platform,
        // token, nickname and cover are put even when null. birthday is left out when null or
        // empty.
        Map<String, String> params = new HashMap<>();
        params.put("id", registerModel.getId());
        params.put("platform", registerModel.getPlatform());
        params.put("token", registerModel.getToken());
        params.put("nickname", registerModel.getNickname());
        params.put("cover", registerModel.getCover());
        if (!TextUtils.isEmpty(registerModel.getBirthday())) {
            params.put("birthday", registerModel.getBirthday());
        }
        post(ApiUrls.getRegisterUrl(), params, callback);
    }

    public void publishMedia(String type, String cover, String path, String title, HttpCallback callback) {
        // The same mediaUrl is read back with GET by getMediaList; here all four values are posted
        // as given.
        Map<String, String> params = new HashMap<>();
        params.put("cover", cover);
        params.put("path", path);
        params.put("type", type);
        params.put("title", title);
        post(ApiUrls.mediaUrl, params, callback);
    }

    public void makePublic(String portrait, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("public", "true");
        post(ApiUrls.uploadApplyUrl, params, callback);
    }

    //更新头像
    public void updatePortrait(String filesString, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("portrait", filesString);
        post(ApiUrls.getAccountBaseUrl(), params, callback);
    }

    public void getMediaList(String type, String uid, boolean locked, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("uid", uid);
        // When locked is false, no locked key is sent at all, rather than locked=0.
        if (locked) {
            params.put("locked", "1");
        }
        get(ApiUrls.mediaUrl, params, callback);
    }

    public void sendDiamonds(String type, String uid, String mid, int diamond, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("uid", uid);
        params.put("mid", mid);
        // diamond goes out in decimal under diamonds, so 50 becomes "50"; type, uid and mid pass
        // through unchanged.
        params.put("diamonds", String.valueOf(diamond));
        post(ApiUrls.payMediaLockedUrl, params, callback);
    }

    public void signInWith(String hasGrant, String aesKey, HttpCallback callback) {
        // hasGrant is sent as inAppPurchaseData and aesKey as signature. signInWith and
        // bindAccount differ only in the notify URL: gpPayNotifyUrl here and
        // gpPaySubscriptionNotifyUrl there.
        verifyPurchase(ApiUrls.gpPayNotifyUrl, hasGrant, aesKey, callback);
    }

    public void bindAccount(String hasGrant, String aesKey, HttpCallback callback) {
        verifyPurchase(ApiUrls.gpPaySubscriptionNotifyUrl, hasGrant, aesKey, callback);
    }

    /**
     * Posts to whatever URL the caller supplies, so the same two-key body serves both notify
     * endpoints.
     */
    public void verifyPurchase(String url, String inAppPurchaseData, String signature, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("inAppPurchaseData", inAppPurchaseData);
        params.put("signature", signature);
        post(url, params, callback);
    }

    /**
     * As with verifyPurchase, the URL comes from the caller, and uid is the only parameter posted.
     */
    public void submitUid(String url, String uid, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        post(url, params, callback);
    }

    public void lockMedia(String mid, String locked, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("mid", mid);
        // locked is a string taken as given. In getMediaList, by contrast, a boolean decides
        // whether locked "1" is sent at all.
        params.put("locked", locked);
        post(ApiUrls.setMediaLockedUrl, params, callback);
    }

    public void reportUser(String uid, String kind, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("kind", kind);
        post(ApiUrls.reportUrl, params, callback);
    }

    //更新用户昵称
    public void updateProfile(String name, String portrait, HttpCallback callback) {
        // Both values are put into the map even when null, since HashMap accepts null values.
        Map<String, String> params = new HashMap<>();
        params.put("nickname", name); //昵称
        // This request goes out as GET.
        params.put("portrait", portrait);
        get(ApiUrls.rongCloudTokenUrl, params, callback);
    }

    public void checkMediaUnlocked(String mid, String uid, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("mid", mid); //mid 用户相册或视频id
        params.put("uid", uid); //uid 用户id
        get(ApiUrls.mediaIsLockUrl, params, callback);
    }

    public void searchUsers(String text, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("text", text);
        post(ApiUrls.hostSearchUrl, params, callback);
    }

    public void reportAction(String action, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action); //键：action
        post(ApiUrls.behaviorUrl, params, callback);
    }

    public void queryTransaction(String transactionId, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The key is spelled TxnId, with capitals, unlike the lower-camel keys used by the other
        // methods.
        params.put("TxnId", transactionId); //交易号
        post(ApiUrls.codaPayVerifyUrl, params, callback);
    }

    public void blockUser(String uid, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        post(ApiUrls.blockUrl, params, callback);
    }

}
