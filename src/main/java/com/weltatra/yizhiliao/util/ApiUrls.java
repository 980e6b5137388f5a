/*
 * Builds every endpoint string by appending fixed paths to AppUtils.baseUrl. The static fields are
 * filled once by the static initializer and refilled by setBaseUrl. The get methods instead
 * concatenate on each call, so they always use the current host. Query values passed as strings go
 * through encode, while int values are appended as they are. Every path relies on the base ending
 * with '/', which setBaseUrl guarantees.
 */
package com.weltatra.yizhiliao.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Every API endpoint and web page the app reaches, all on the one host held in AppUtils.baseUrl.
 * The fields are rebuilt by setBaseUrl, so a host switch at run time reaches every later request.
 */
public class ApiUrls {

    /**
     * These are plain mutable statics. Read them when a request is made rather than caching the
     * string, because a copy taken earlier keeps the old host after setBaseUrl.
     */
    public static String authUrl;
    public static String behaviorUrl;
    public static String blockUrl;
    public static String vipOrderUrl;
    public static String chargeUrl;
    public static String citiesUrl;
    public static String codaPayVerifyUrl;
    public static String feedbackFormUrl;
    public static String followedListUrl;
    public static String followerListUrl;
    public static String fundUrl;
    public static String giftSendUrl;
    public static String giftUrl;
    public static String giftsUrl;
    public static String gpPayNotifyUrl;
    public static String gpPaySubscriptionNotifyUrl;
    public static String heartbeatUrl;
    public static String hostSearchUrl;
    public static String likeUrl;
    public static String mediaCoverUrl;
    public static String mediaIsLockUrl;
    public static String mediaRemoveUrl;
    public static String mediaUrl;
    public static String orderCreateUrl;
    public static String payMediaLockedUrl;
    public static String paypalUrl;
    public static String reportUrl;
    public static String rongCloudTokenUrl;
    public static String setMediaLockedUrl;
    public static String userInfoUrl;
    public static String subscriptionCommoditiesUrl;
    public static String talkeeFormUrl;
    public static String uploadApplyUrl;
    public static String videoCallUrl;
    public static String videoCancelUrl;
    public static String videoEndUrl;
    public static String videoJoinUrl;
    public static String videoLeaveUrl;
    public static String videoRefuseUrl;
    public static String videoRenewUrl;
    public static String videoReportUrl;

    static {
        // Runs when the class first loads. The fields therefore reflect whatever AppUtils.baseUrl
        // holds at that moment, even if setBaseUrl is never called.
        buildUrls();
    }

    public ApiUrls() {

    }

    /**
     * Switches the API host and rebuilds every URL field from it. A URL without a trailing slash
     * gets one, since the paths are appended directly.
     */
    public static void setBaseUrl(String url) {
        // Null or empty input is ignored: the host and all fields stay as they were.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Example: a value ending in ':8080' becomes ':8080/', so 'api/user' joins as
        // ':8080/api/user' and not ':8080api/user'.
        AppUtils.baseUrl = url.endsWith("/") ? url : url + "/";
        // Must come after the assignment, since buildUrls reads AppUtils.baseUrl; calling it first
        // would rebuild from the old host.
        buildUrls();
    }

    public static String getBaseUrl() {
        return AppUtils.baseUrl;
    }

    private static void buildUrls() {
        // Read once, so every field in this pass uses the same host.
        String base = AppUtils.baseUrl;
        authUrl = base + "api/account/auth";
        chargeUrl = base + "api/account/charge";
        fundUrl = base + "api/account/fund";
        userInfoUrl = base + "api/user";
        hostSearchUrl = base + "api/search";
        heartbeatUrl = base + "api/heartbeat";
        behaviorUrl = base + "api/behavior";
        citiesUrl = base + "api/cities";
        rongCloudTokenUrl = base + "api/rong/token";
        uploadApplyUrl = base + "api/storage/apply";

        likeUrl = base + "api/relation/like";
        reportUrl = base + "api/relation/report";
        blockUrl = base + "api/relation/block";
        followedListUrl = base + "api/follow/followed";
        followerListUrl = base + "api/follow/followers";

        mediaUrl = base + "api/media";
        mediaCoverUrl = base + "api/media/cover";
        mediaRemoveUrl = base + "api/media/remove";
        setMediaLockedUrl = base + "api/media/lock";
        mediaIsLockUrl = base + "api/media/unlocked";
        payMediaLockedUrl = base + "api/media/pay";

        giftsUrl = base + "api/gifts";
        giftUrl = base + "api/gift";
        giftSendUrl = base + "api/gift/send";

        videoCallUrl = base + "api/video/call";
        videoJoinUrl = base + "api/video/join";
        videoRenewUrl = base + "api/video/renew";
        videoEndUrl = base + "api/video/end";
        videoCancelUrl = base + "api/video/cancel";
        videoRefuseUrl = base + "api/video/refuse";
        videoLeaveUrl = base + "api/video/leave";
        videoReportUrl = base + "api/video/report";

        subscriptionCommoditiesUrl = base + "api/commodities/subscription";
        vipOrderUrl = base + "api/order/vip";
        orderCreateUrl = base + "api/order/create";
        gpPayNotifyUrl = base + "api/pay/google/notify";
        gpPaySubscriptionNotifyUrl = base + "api/pay/google/subscription/notify";
        codaPayVerifyUrl = base + "api/pay/codapay/verify";

        // Web pages sit under web/ rather than api/.
        paypalUrl = base + "web/paypal";
        feedbackFormUrl = base + "web/feedback";
        talkeeFormUrl = base + "web/talkee";
    }

    public static String getAccountBaseUrl() {
        // No trailing slash here, because getAccountUrl appends the query string right after it.
        return AppUtils.baseUrl + "api/account";
    }

    /**
     * The account URL for one user, read with a GET.
     */
    public static String getAccountUrl(String uid) {
        // Example: uid 'a b' gives '...api/account?uid=a+b'; a null uid gives '...?uid=' with an
        // empty value.
        return getAccountBaseUrl() + "?uid=" + encode(uid);
    }

    public static String getLoginUrl() {
        return AppUtils.baseUrl + "api/account/login";
    }

    public static String getRegisterUrl() {
        return AppUtils.baseUrl + "api/account/register";
    }

    public static String getConfigUrl() {
        return AppUtils.baseUrl + "api/config";
    }

    public static String getHotListUrl() {
        return AppUtils.baseUrl + "api/broadcasters/hot";
    }

    public static String getRecommendBaseUrl() {
        return AppUtils.baseUrl + "api/broadcasters/recommend";
    }

    /**
     * page is zero-based and counts pages of pageSize users.
     */
    public static String getRecommendUsersUrl(int page, int pageSize) {
        // Ints are appended without encoding. Example: page 2 with pageSize 20 gives
        // '...recommend?page=2&count=20', the third page.
        return AppUtils.baseUrl + "api/users/recommend?page=" + page + "&count=" + pageSize;
    }

    /**
     * repeat "true" lets the broadcaster of the previous match come again; "false" leaves them
     * out.
     */
    public static String getMatchUrl(String repeat) {
        // A null repeat is sent as 'repeat=' with no value.
        return AppUtils.baseUrl + "api/match?repeat=" + encode(repeat);
    }

    /**
     * type 0 lists the coin packages.
     */
    public static String getCommoditiesUrl(int type) {
        return AppUtils.baseUrl + "api/commodities?type=" + type;
    }

    /**
     * sinceMs is the createdAt of the newest robot message already stored, in milliseconds.
     */
    public static String getRobotMessageUrl(String sinceMs) {
        // The value is a string, so it is encoded; null gives 'since=' with nothing after it.
        return AppUtils.baseUrl + "api/robot/messages?since=" + encode(sinceMs);
    }

    public static String getVersionUrl(String lang) {
        return AppUtils.baseUrl + "api/version?lang=" + encode(lang);
    }

    public static String getPrivacyPolicyUrl(String lang) {
        return AppUtils.baseUrl + "web/privacy?lang=" + encode(lang);
    }

    public static String getAboutUsUrl(String versionName) {
        return AppUtils.baseUrl + "web/about?version=" + encode(versionName);
    }

    public static String getShareUrl(String content) {
        return AppUtils.baseUrl + "web/share?code=" + encode(content);
    }

    public static String getUnipinUrl(String orderId, int price, int type) {
        // orderId is encoded, while price and type go in as plain ints.
        return AppUtils.baseUrl + "web/unipin?orderId=" + encode(orderId) + "&price=" + price + "&type=" + type;
    }

    /**
     * The Codapay payment page of an order. When the payment completes the page moves to a URL
     * containing "codapayments.com/airtime/complete" with the TxnId, which WebActivity watches for.
     */
    public static String getCodapayUrl(String orderId, int price) {
        return AppUtils.baseUrl + "web/codapay?orderId=" + encode(orderId) + "&price=" + price;
    }

    /**
     * One page of the invite log (the users one invited and what they earned). page is zero-based.
     */
    public static String getInviteLogsUrl(int page, int pageSize) {
        return AppUtils.baseUrl + "api/invite/logs?page=" + page + "&count=" + pageSize;
    }

    /**
     * Adds the thumbnail style to a remote image URL. Empty values and local paths are returned
     * unchanged, since a file path with a query no longer names the file.
     */
    public static String appendImageStyle(String url) {
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        // Example: a URL without '?' gets '?style=thumb', and one that already has a query gets
        // '&style=thumb'. Calling this again on its own output adds a second style parameter.
        return url + (url.contains("?") ? "&" : "?") + "style=thumb";
    }

    private static String encode(String value) {
        // null maps to an empty string, so callers get a parameter with no value rather than the
        // text 'null'.
        if (value == null) {
            return "";
        }
        try {
            // Form encoding turns a space into '+' and '&' into '%26', so a value cannot split
            // into extra parameters.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this fallback to the raw value is not
            // reached in practice.
            return value;
        }
    }
}
