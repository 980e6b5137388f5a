/*
 * Runs the wallet, income, price and invitation screens against the local backend with
 * Robolectric's native graphics, so that screenshots render. Each test logs in through
 * PaymentsTest's helpers, builds activities from the Intents the previous screen started, and then
 * checks views, toasts and backend balances. Web pages are driven without a browser: the test
 * fetches the page's HTML over real HTTP, finds the script call or link in it, and replays it
 * through the "app" JavaScript bridge or the WebViewClient. setUp resets the backend and pins
 * region and language to 0, because tests such as m9 change them.
 */
package com.weltatra.yizhiliao;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltatra.yizhiliao.activity.ChargeActivity;
import com.weltatra.yizhiliao.activity.ConverWebActivity;
import com.weltatra.yizhiliao.activity.IncomeActivity;
import com.weltatra.yizhiliao.activity.InviteActivity;
import com.weltatra.yizhiliao.activity.InviteDetailActivity;
import com.weltatra.yizhiliao.activity.PaySelectActivity;
import com.weltatra.yizhiliao.activity.PayWebActivity;
import com.weltatra.yizhiliao.activity.WebActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

import static com.weltatra.yizhiliao.PaymentsTest.BUDI;
import static com.weltatra.yizhiliao.PaymentsTest.loginBudi;
import static com.weltatra.yizhiliao.PaymentsTest.screenshot;
import static com.weltatra.yizhiliao.PaymentsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs M7-M9 and M11-M13: web payments, income, call price and invitations. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoneyScreensTest {

    /**
     * The account id that the "local-google-sinta" token logs in as.
     */
    static final long SINTA = 1001;

    @Before
    public void setUp() {
        TestSupport.startBackend();
        BackendServer.reset();
        PrefsManager.getInstance().putInt("serverCountry", 0);
        // Region and language are reset to 0 before each test, because tests change serverCountry.
        PrefsManager.getInstance().putInt("language", 0);
    }

    static void loginSinta() {
        PaymentsTest.login("google", "local-google-sinta");
    }

    static String fetch(String url) throws Exception {
        // A plain GET through java.net.URL that reads the whole body as UTF-8; try-with-resources
        // closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static Object bridge(WebView webView) {
        // "app" is the name the page's script uses for the bridge, and the test fails if nothing
        // was registered under it.
        Object bridge = shadowOf(webView).getJavascriptInterface("app");
        assertNotNull(bridge);
        return bridge;
    }

    /** Calls a method of a page's JavaScript bridge the way the page's script does. */
    static void callBridge(Object bridge, String method, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        // Every parameter is typed String, matching how the script passes its arguments; getMethod
        // finds only public methods.
        Method m = bridge.getClass().getMethod(method, types);
        // Makes the call go through even when the bridge's class itself is not public.
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }

    /** Creates an order for the first coin package with the given pay type; returns the screen it opens. */
    static Intent payWith(int walletRow) {
        PaySelectActivity pay = PaymentsTest.openCoinList(walletRow);
        // Row 0 is the first coin package; the order is created over the network, so the test
        // waits until a screen has been started.
        tapRow(pay, 0);
        TestSupport.waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        // getNext removes the Intent from the started list, so a later call sees only newer
        // screens.
        return shadowOf(pay).getNextStartedActivity();
    }

    @Test
    public void m7_uniPinPageAsksTheBackendThroughItsBridge() throws Exception {
        loginBudi();
        Intent intent = payWith(4);
        assertEquals(PayWebActivity.class.getName(), intent.getComponent().getClassName());
        String orderId = intent.getStringExtra("orderid");
        Activity page = Robolectric.buildActivity(PayWebActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        // The page URL comes from ApiUrls.getUnipinUrl with the order id and the other arguments
        // exactly as written here.
        assertEquals(ApiUrls.getUnipinUrl(orderId, 1500, 1), web.getLastLoadedUrl());
        assertEquals(PrefsManager.getInstance().getString("apikey"), web.getLastAdditionalHttpHeaders().get("appkey"));

        // The page's script: app.Ajax(type, url, params, callback).
        Matcher call = Pattern.compile("app\\.Ajax\\('(\\w+)','([^']+)','([^']*)','(\\w+)'\\)").matcher(fetch(web.getLastLoadedUrl()));
        // The groups are the request type, the URL, the parameters (which may be empty) and the
        // name of the callback to answer.
        assertTrue(call.find());
        callBridge(bridge(webView), "Ajax", call.group(1), call.group(2), call.group(3), call.group(4));
        // The answer reaches the page as a "javascript:" URL that calls the named callback with
        // the response.
        TestSupport.waitUntil(() -> web.getLastLoadedUrl().startsWith("javascript:onOrder("));
        assertTrue(web.getLastLoadedUrl().contains("\"oid\":" + orderId));
        assertTrue(web.getLastLoadedUrl().contains("\"state\":\"created\""));

        // The page opened again makes two calls at once: the first answer reaches the first call's callback.
        WebView again = Robolectric.buildActivity(PayWebActivity.class, intent).setup().get().findViewById(R.id.webview);
        // The common AsyncTask pool is read as a ThreadPoolExecutor so its completed-task count
        // can be taken as a baseline.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long done = pool.getCompletedTaskCount();
        callBridge(bridge(again), "Ajax", call.group(1), call.group(2), call.group(3), "onFirst");
        callBridge(bridge(again), "Ajax", call.group(1), call.group(2), call.group(3), "onSecond");
        // Waits up to 1500 × 20 ms = 30 s for two more tasks to complete on that pool, so the test
        // relies on the bridge's requests running there.
        for (int i = 0; i < 1500 && pool.getCompletedTaskCount() < done + 2; i++) {
            Thread.sleep(20);
        }
        // Then runs main-looper tasks one at a time, up to 100, until the first "javascript:"
        // load, so the first answer is checked before the second can replace it.
        for (int i = 0; i < 100 && !shadowOf(again).getLastLoadedUrl().startsWith("javascript:"); i++) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        // Each call must keep its own callback name, so the first answer goes to onFirst and not
        // to the name of the later call.
        assertTrue(shadowOf(again).getLastLoadedUrl(), shadowOf(again).getLastLoadedUrl().startsWith("javascript:onFirst("));
        TestSupport.waitUntil(() -> shadowOf(again).getLastLoadedUrl().startsWith("javascript:onSecond("));
    }

    @Test
    public void m8_codapayCompletionUpdatesTheDeposit() throws Exception {
        // The starting balance of 120 is the baseline that both deposit checks compare against.
        BackendServer.setCoins(BUDI, 120);
        loginBudi();
        Intent intent = payWith(0);
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("url");
        // The order id is read from the orderId query parameter of the page URL.
        int orderId = Integer.parseInt(Uri.parse(url).getQueryParameter("orderId"));

        // Not paid yet: the server says so and the page closes.
        Activity unpaid = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = unpaid.findViewById(R.id.webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The page's first href is what the test follows, passed straight to
        // shouldOverrideUrlLoading as if the user had tapped it.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(fetch(url));
        assertTrue(link.find());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1));
        TestSupport.waitUntil(unpaid::isFinishing);
        // While the order is unpaid the toast names it as "transaction <id> is not paid" and the
        // deposit stays at 120.
        assertEquals("transaction " + orderId + " is not paid", ShadowToast.getTextOfLatestToast());
        assertEquals(120, MyApplication.getAccount().getDeposit());

        // The order is marked paid on the backend, and a fresh page instance is then opened with
        // the same Intent.
        BackendServer.payOrder(orderId);
        Activity paid = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView paidView = paid.findViewById(R.id.webview);
        // This time the test follows the link marked id="done".
        Matcher done = Pattern.compile("id=\"done\" href=\"([^\"]+)\"").matcher(fetch(url));
        assertTrue(done.find());
        shadowOf(paidView).getWebViewClient().shouldOverrideUrlLoading(paidView, done.group(1));
        TestSupport.waitUntil(paid::isFinishing);
        // Completing the paid order raises the deposit by 60, from 120 to 180.
        assertEquals(120 + 60, MyApplication.getAccount().getDeposit());
    }

    @Test
    public void m9_webPageBridgeLinksIntoTheApp() throws Exception {
        loginBudi();
        // serverCountry is set to 2 before the payment method is tapped, and that tap leads to
        // ConverWebActivity.
        PrefsManager.getInstance().putInt("serverCountry", 2);
        Intent intent = PaymentsTest.tapPaymentMethod(1);
        Activity page = Robolectric.buildActivity(ConverWebActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.webview);
        // The page loads ApiUrls.paypalUrl and sends the apikey preference as the appkey header.
        assertEquals(ApiUrls.paypalUrl, shadowOf(webView).getLastLoadedUrl());
        assertEquals(PrefsManager.getInstance().getString("apikey"), shadowOf(webView).getLastAdditionalHttpHeaders().get("appkey"));
        assertTrue(fetch(ApiUrls.paypalUrl).contains("PayPal top-up"));

        // linkTo maps app paths to screens: "/app/invite" opens InviteActivity, and
        // "/app/pay/unipin" opens PaySelectActivity with pay_type 1.
        callBridge(bridge(webView), "linkTo", "/app/invite");
        assertEquals(InviteActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        callBridge(bridge(webView), "linkTo", "/app/pay/unipin");
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals(PaySelectActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, pay.getIntExtra("pay_type", -1));

        // PayPal's return page with an empty parameter is read; the page stays.
        shadowOf(webView).getWebViewClient().onPageFinished(webView,
                "https://cdn.app.example/assets/paypal/index.html#/paySuccess?tx=7&amt=");
        // A return URL whose amt parameter is empty must be parsed without closing the page.
        assertFalse(page.isFinishing());
    }

    @Test
    public void m11_broadcasterIncome() throws Exception {
        // Budi pays 30 coins to unlock Sinta's locked video: the income the screen shows.
        BackendServer.setCoins(BUDI, 100);
        loginBudi();
        java.util.concurrent.atomic.AtomicReference<String> paid = new java.util.concurrent.atomic.AtomicReference<>();
        // Paying 30 coins takes the sender's balance from 100 to 70, and that same 30 is what the
        // receiving account's income screen must show.
        com.weltatra.yizhiliao.api.ApiService.getInstance().sendDiamonds("video", String.valueOf(SINTA), "4", 30,
                new com.weltatra.web.base.HttpCallback() {
                    @Override
                    public void onSuccess(String s) {
                        paid.set(s);
                    }
                });
        TestSupport.waitUntil(() -> paid.get() != null);
        assertEquals(70, BackendServer.getCoins(BUDI));

        // The income screen is then opened as the receiving account, SINTA.
        loginSinta();
        Activity income = Robolectric.buildActivity(IncomeActivity.class).setup().get();
        TextView extractable = income.findViewById(R.id.takeOutTotalTv);
        // The totals load asynchronously, so the test waits for the extractable total before
        // checking the others.
        TestSupport.waitUntil(() -> extractable.getText().toString().equals("30"));
        assertEquals("30", ((TextView) income.findViewById(R.id.totalTv)).getText().toString());
        assertEquals("30", ((TextView) income.findViewById(R.id.chargeIncomeTv)).getText().toString());
        assertEquals(View.VISIBLE, income.findViewById(R.id.chargeIncomeLayout).getVisibility());
        assertEquals("0", ((TextView) income.findViewById(R.id.giftIncomeTv)).getText().toString());
        assertEquals(View.VISIBLE, income.findViewById(R.id.ly_month).getVisibility());
        // The month label uses a four-digit year, a dash and a two-digit month, all from the
        // current Calendar ("%<" reuses the same argument).
        String month = String.format(Locale.US, "%tY-%<tm", Calendar.getInstance());
        assertEquals("30 earned in " + month, ((TextView) income.findViewById(R.id.txt_cmonth)).getText().toString());
        screenshot(income, "income");
    }

    @Test
    public void m12_setMyCallPrice() throws Exception {
        loginSinta();
        // The screen takes the account to edit from the intend_data extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class)
                .putExtra("intend_data", MyApplication.getAccount());
        Activity charge = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        Spinner spinner = charge.findViewById(R.id.Spinner);
        assertEquals(3, spinner.getAdapter().getCount());
        // The spinner offers three prices with index 1 selected at first; choosing index 2 is then
        // saved as charge 3.
        assertEquals(1, spinner.getSelectedItemPosition());
        screenshot(charge, "charge");
        spinner.setSelection(2);
        // Idling the looper lets the spinner's selection listener run before confirm is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        charge.findViewById(R.id.confirmLayout).performClick();
        TestSupport.waitUntil(charge::isFinishing);
        assertEquals(charge.getString(R.string.keep_succ), ShadowToast.getTextOfLatestToast());
        assertEquals(3, MyApplication.getAccount().getCharge());
        // Logging in again re-reads the account, so the check shows the price was stored on the
        // backend and not only in memory.
        PaymentsTest.login("google", "local-google-sinta");
        assertEquals(3, MyApplication.getAccount().getCharge());

        // A plain user is refused by the server: the screen says so and stays.
        loginBudi();
        // The same screen opened for a plain account; the server refuses the change, so the
        // network-error toast appears and the screen stays open.
        Activity refused = Robolectric.buildActivity(ChargeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChargeActivity.class).putExtra("intend_data", MyApplication.getAccount())).setup().get();
        refused.findViewById(R.id.confirmLayout).performClick();
        TestSupport.waitUntil(() -> refused.getString(R.string.request_net_err).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing());

        // An account with no charges to pick: confirm saves nothing and the screen stays.
        MyApplication.getAccount().getCharges().clear();
        // With the charges list cleared, confirm has no price to pick, saves nothing and leaves
        // the screen open.
        Activity none = Robolectric.buildActivity(ChargeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChargeActivity.class).putExtra("intend_data", MyApplication.getAccount())).setup().get();
        none.findViewById(R.id.confirmLayout).performClick();
        assertFalse(none.isFinishing());
    }

    @Test
    public void m13_inviteShareLinkAndInviteLog() throws Exception {
        loginBudi();
        Activity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        // The share link is built from the logged-in account's id by ApiUrls.getShareUrl.
        String link = ApiUrls.getShareUrl(String.valueOf(BUDI));
        assertEquals(link, ((TextView) invite.findViewById(R.id.contentTv)).getText().toString());
        screenshot(invite, "invite");

        invite.findViewById(R.id.shareTv).performClick();
        // The popup opened by shareTv is read back as the application's latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView targets = popup.getContentView().findViewById(R.id.shareGridView);
        assertEquals(2, targets.getAdapter().getCount());
        // Share target 1 copies the link to the clipboard, shows copy_succ and closes the popup.
        targets.performItemClick(targets.getAdapter().getView(1, null, targets), 1, 0);
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(invite.getString(R.string.copy_succ), ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
        // Facebook share: without the Facebook app the popup asks to install it.
        invite.findViewById(R.id.shareTv).performClick();
        targets.performItemClick(targets.getAdapter().getView(0, null, targets), 0, 0);
        assertEquals(invite.getString(R.string.install_facebook), ShadowToast.getTextOfLatestToast());

        // The top bar's right button opens InviteDetailActivity.
        invite.findViewById(R.id.top_bar_rightTv).performClick();
        Intent detailIntent = shadowOf(invite).getNextStartedActivity();
        assertEquals(InviteDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(InviteDetailActivity.class, detailIntent).setup().get();
        RecyclerView list = detail.findViewById(R.id.swipe_target);
        // The invite log loads asynchronously; two rows are expected and the empty view stays
        // hidden.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, detail.findViewById(R.id.emptyLayout).getVisibility());
        // The first row is created and bound by hand, so its name and count can be read without
        // relying on the list's layout pass.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("Andi", ((TextView) row.itemView.findViewById(R.id.nameTv)).getText().toString());
        assertEquals("30", ((TextView) row.itemView.findViewById(R.id.CandyCountTv)).getText().toString());
        screenshot(detail, "invite_detail");

        // Someone who invited nobody sees the empty state.
        loginSinta();
        // The SINTA account has invited nobody, so the log is empty and the test waits for the
        // empty layout to show.
        Activity empty = Robolectric.buildActivity(InviteDetailActivity.class).setup().get();
        TestSupport.waitUntil(() -> empty.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
    }
}
