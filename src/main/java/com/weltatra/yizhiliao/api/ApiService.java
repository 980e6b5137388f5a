package com.weltatra.yizhiliao.api;

import android.text.TextUtils;

import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.model.RegisterModel;
import com.weltatra.yizhiliao.util.ApiUrls;

import java.util.HashMap;
import java.util.Map;

/**
 * Each method builds a parameter map and sends it through get or post. HashMap accepts null
 * values, so a null argument is sent as a null entry unless the method checks it.
 */
public class ApiService extends ApiClient {

    private static ApiService instance;

    public ApiService() {

    }

    /**
     * Creates the shared instance on the first call and returns it afterwards. The public
     * constructor still allows separate instances.
     */
    public static ApiService getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new ApiService();
        return instance;
    }

    public void getUser(String uid, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        get(ApiUrls.getAccountBaseUrl(), params, callback);
    }

    /**
     * locked is always sent as 1 here.
     */
    public void getUserInfo(String uid, HttpCallback callback) {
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

    public void fetchPageList(int page, int pageSize, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The page argument is sent unchanged as begin, with pageSize as count; the other list
        // fetches do the same.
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

    public void getGift(String uid, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        get(ApiUrls.giftUrl, params, callback);
    }

    public void sendGift(String uid, String itemId, String quantity, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // itemId is sent under receiverId.
        params.put("receiverId", itemId);
        params.put("quantity", quantity);
        post(ApiUrls.giftSendUrl, params, callback);
    }

    public void callVideo(String cuid, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", cuid);
        post(ApiUrls.videoCallUrl, params, callback);
    }

    public void getGifts(HttpCallback callback) {
        get(ApiUrls.giftsUrl, null, callback);
    }

    public void createVipOrder(String type, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("cid", type);
        post(ApiUrls.vipOrderUrl, params, callback);
    }

    public void getSubscriptions(HttpCallback callback) {
        get(ApiUrls.subscriptionCommoditiesUrl, null, callback);
    }

    public void getConfig(HttpCallback callback) {
        get(ApiUrls.getConfigUrl(), null, callback);
    }

    public void createOrder(String followedId, String purpose, int pString, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        // followedId is sent as uid, and pString as payType in decimal. referee is left out
        // entirely when purpose is null or empty.
        params.put("uid", followedId);
        params.put("payType", String.valueOf(pString));
        if (!TextUtils.isEmpty(purpose)) {
            params.put("referee", purpose);
        }
        post(ApiUrls.orderCreateUrl, params, callback);
    }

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
    public void thirdPartyLogin(String openid, String token, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The token argument goes as accessToken, and the openid argument goes as type.
        params.put("accessToken", token);
        params.put("type", openid);
        post(ApiUrls.getLoginUrl(), params, callback);
    }

    //注册
    public void register(RegisterModel registerModel, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        // id, platform, token, nickname and cover are always put, even when null; birthday is
        // omitted when null or empty.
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

    public void getMediaList(String type, String uid, boolean isVip, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("uid", uid);
        // When isVip is false, no locked key is sent at all, rather than locked=0.
        if (isVip) {
            params.put("locked", "1");
        }
        get(ApiUrls.mediaUrl, params, callback);
    }

    public void sendDiamonds(String type, String sex, String uid, int diamond, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        // type is sent as is, sex as uid, uid as mid, and diamond as a decimal string.
        params.put("type", type);
        params.put("uid", sex);
        params.put("mid", uid);
        params.put("diamonds", String.valueOf(diamond));
        post(ApiUrls.payMediaLockedUrl, params, callback);
    }

    public void signInWith(String hasGrant, String aesKey, HttpCallback callback) {
        // This differs from bindAccount only in the URL. hasGrant becomes inAppPurchaseData and
        // aesKey becomes signature.
        verifyPurchase(ApiUrls.gpPayNotifyUrl, hasGrant, aesKey, callback);
    }

    public void bindAccount(String hasGrant, String aesKey, HttpCallback callback) {
        verifyPurchase(ApiUrls.gpPaySubscriptionNotifyUrl, hasGrant, aesKey, callback);
    }

    public void verifyPurchase(String url, String inAppPurchaseData, String signature, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("inAppPurchaseData", inAppPurchaseData);
        params.put("signature", signature);
        post(url, params, callback);
    }

    public void submitUid(String oId, String uid, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // oId is the request URL itself, not a parameter.
        post(oId, params, callback);
    }

    public void lockMedia(String mid, String locked, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("mid", mid);
        params.put("locked", locked);
        post(ApiUrls.setMediaLockedUrl, params, callback);
    }

    public void reportUser(String type, String effectName, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        // type is sent as uid, and effectName as kind.
        params.put("uid", type);
        params.put("kind", effectName);
        post(ApiUrls.reportUrl, params, callback);
    }

    //更新用户昵称
    public void updateProfile(String name, String feedback, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("nickname", name); //昵称
        // feedback is sent as portrait, and this request goes out as GET.
        params.put("portrait", feedback);
        get(ApiUrls.rongCloudTokenUrl, params, callback);
    }

    public void checkMediaUnlocked(String itemID, String enable, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("mid", itemID); //mid 用户相册或视频id
        params.put("uid", enable); //uid 用户id
        get(ApiUrls.mediaIsLockUrl, params, callback);
    }

    public void searchUsers(String feedback, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("text", feedback);
        post(ApiUrls.hostSearchUrl, params, callback);
    }

    public void reportAction(String url, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("action", url); //键：action
        post(ApiUrls.behaviorUrl, params, callback);
    }

    public void queryTransaction(String transactionId, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("TxnId", transactionId); //交易号
        post(ApiUrls.codaPayVerifyUrl, params, callback);
    }

    public void blockUser(String uid, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        post(ApiUrls.blockUrl, params, callback);
    }

}
