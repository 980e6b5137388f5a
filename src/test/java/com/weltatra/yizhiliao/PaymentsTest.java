/*
 * Drives the wallet and Play purchase screens through Robolectric against a local backend. It
 * checks balances, which screen each payment method opens, and that coin and VIP purchases end at
 * the server's purchase check without crediting anything. Each test signs in with the same HTTP
 * calls the login screen makes and builds activities from Intents shaped like the app's own. It
 * answers the billing purchase screen by running that screen and handing its result back with
 * receiveResult. Shared state (backend data, PrefsManager keys, the billing singleton's owned
 * items and MyApplication's account) is reset in setUp, so the tests do not depend on their order.
 */
package com.weltatra.yizhiliao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.activity.AccountActivity;
import com.weltatra.yizhiliao.activity.AccountVipActivity;
import com.weltatra.yizhiliao.activity.ConverWebActivity;
import com.weltatra.yizhiliao.activity.MainActivity;
import com.weltatra.yizhiliao.activity.PaySelectActivity;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.result.ApiKeyResult;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs M1-M6 and B5: the wallet; buying coins and VIP through Google Play, which stop at the purchase check; unconfirmed orders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentsTest {

    /**
     * Backend uid of the account loginBudi signs in. BackendServer's coin and VIP calls are keyed
     * by it; m1 sets 500 coins here and the wallet then shows 500.
     */
    static final long BUDI = 2001;

    /**
     * Runs TestSupport.settle after every test, before the next setUp resets the backend.
     */
    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        // The backend is started before reset is called on it; every test begins from the data
        // reset leaves.
        TestSupport.startBackend();
        BackendServer.reset();
        // Region 0 selects the payment-method rows that m2 checks first; m2 switches to region 2
        // itself.
        PrefsManager.getInstance().putInt("serverCountry", 0);
        // Clears the stored unconfirmed coin and VIP orders, so the wallet's error mark starts
        // hidden (m1 asserts img_order_err GONE).
        PrefsManager.getInstance().putString("errorder", "");
        PrefsManager.getInstance().putString("err_vip_order", "");
        // The billing stand-in lives as long as the JVM: drop one-time items left owned by earlier tests.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Each entry of the purchase data list is a JSON string whose purchaseToken is what
        // consumePurchase takes. An entry that does not parse fails setUp instead of leaving the
        // item owned.
        for (String data : InAppBillingService.getInstance().getPurchases(3, pkg, "inapp")
                .getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST)) {
            try {
                InAppBillingService.getInstance().consumePurchase(3, pkg, new JSONObject(data).getString("purchaseToken"));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in the way LoginActivity does and stores what it stores, then loads the own profile. */
    static void login(String platform, String token) {
        // The answer comes back through a callback, so it is handed over in an AtomicReference
        // that waitUntil polls. Only onSuccess is overridden, so a failed login never sets it.
        AtomicReference<String> body = new AtomicReference<>();
        ApiService.getInstance().thirdPartyLogin(platform, token, new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                body.set(s);
            }
        });
        TestSupport.waitUntil(() -> body.get() != null);
        // Stores the appkey, token and uid from the login answer under the keys the app reads; all
        // three are written before getProfile is sent.
        ApiKeyResult key = GsonUtils.fromJson3(body.get(), ApiKeyResult.class);
        PrefsManager.getInstance().putString("apikey", key.getData().getAppkey());
        PrefsManager.getInstance().putString("token", key.getData().getToken());
        PrefsManager.getInstance().putString("my_userid", String.valueOf(key.getData().getUid()));
        AtomicReference<String> profile = new AtomicReference<>();
        ApiService.getInstance().getProfile(new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                profile.set(s);
            }
        });
        TestSupport.waitUntil(() -> profile.get() != null);
        // The account set here is where AccountActivity's balance comes from; m1 reads getDeposit
        // from it after a refresh.
        MyApplication.setAccount(GsonUtils.fromJson3(profile.get(), BroadcasterInfoResult.class).getData());
    }

    /** LoginActivity signs in to Agora signalling before it opens MainActivity; log out after. */
    static void loginAgora(long uid) {
        // init comes before login, and login reads the token that login() stored, so login() must
        // have run first.
        AgoraOnlySignal.getInstance().init(RuntimeEnvironment.getApplication());
        AgoraOnlySignal.getInstance().login(String.valueOf(uid), PrefsManager.getInstance().getString("token"));
    }

    static void loginBudi() {
        login("facebook", "local-facebook-budi");
    }

    static Intent accountIntent() {
        // Opens the wallet with "0" in intend_data; vipIntent uses the same extra for the VIP
        // screen.
        return new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class).putExtra("intend_data", "0");
    }

    /** Taps row `position` of AccountActivity's payment-method list and returns the Intent it starts. */
    static Intent tapPaymentMethod(int position) {
        // Builds a fresh AccountActivity for every call, so each tap sees the current
        // serverCountry. The row view comes from the adapter and is passed to performItemClick
        // together with its position.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, accountIntent()).setup().get();
        ListView methods = account.findViewById(R.id.listview);
        methods.performItemClick(methods.getAdapter().getView(position, null, methods), position, 0);
        // Returns the first Intent the wallet started, or null if the row started none.
        return shadowOf(account).getNextStartedActivity();
    }

    /** Opens the coin list of PaySelectActivity from the wallet row and waits for the commodities. */
    static PaySelectActivity openCoinList(int walletRow) {
        // Passes the wallet's Intent on unchanged, so PaySelectActivity gets exactly the extras
        // the tapped row set.
        PaySelectActivity pay = Robolectric.buildActivity(PaySelectActivity.class, tapPaymentMethod(walletRow)).setup().get();
        ListView list = pay.findViewById(R.id.listview);
        // Three commodities come back for this list. Waiting on the count keeps the test from
        // reading the adapter before the request has answered.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
        return pay;
    }

    static void tapRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** Runs Play's purchase screen that `activity` started and hands its answer back to the activity. */
    public static void answerPurchaseScreen(Activity activity) {
        // The purchase request may not be queued right after the tap, so the test waits for a
        // start-for-result to appear.
        TestSupport.waitUntil(() -> purchaseScreenStarted(activity));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // BuyScreen is built from the very Intent the activity sent and finishes during setup. Its
        // result code and data are then delivered to the activity under the original request.
        Activity buy = Robolectric.buildActivity(InAppBillingService.BuyScreen.class, request.intent).setup().get();
        // A BuyScreen that did not finish would have left no answer to deliver.
        assertTrue(buy.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
    }

    /** Whether Play's purchase screen was started for a result; plain starts of earlier screens are passed over. */
    static boolean purchaseScreenStarted(Activity activity) {
        // peek leaves the entry in place. A negative request code marks a plain startActivity,
        // which is removed so the next poll looks at the entry behind it. Example: with a plain
        // start queued ahead of the purchase request, the first poll drops the plain start and
        // returns false, and the second returns true.
        ShadowActivity.IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
        if (next != null && next.requestCode < 0) {
            shadowOf(activity).getNextStartedActivityForResult();
            return false;
        }
        return next != null;
    }

    static int owned(String type) {
        // Counts the SKUs the billing service reports as owned for the type. m3 still sees 1 after
        // its failed check, and b5 still sees 2.
        return InAppBillingService.getInstance().getPurchases(3, RuntimeEnvironment.getApplication().getPackageName(), type)
                .getStringArrayList(InAppBillingService.INAPP_PURCHASE_ITEM_LIST).size();
    }

    /** Saves a picture of the screen when -Dscreens.dir is given (to look at it once). */
    static void screenshot(Activity activity, String name) throws Exception {
        // Without the property the method returns at once, so normal runs write no files.
        if (System.getProperty("screens.dir") == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        // Width and height are raised to at least 1 because createBitmap rejects zero sizes, which
        // a decor view that was never laid out can have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // The drawing yields real pixels because the class runs in NATIVE graphics mode.
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * A fresh account shows 0 with no VIP icon, VIP end date or error mark. After the server
     * balance is set to 500, a tap on ly_user must reload it into both the text and
     * MyApplication's account.
     */
    @Test
    public void m1_walletShowsBalanceAndNoVip_tapRefreshesBalance() throws Exception {
        loginBudi();
        Activity account = Robolectric.buildActivity(AccountActivity.class, accountIntent()).setup().get();
        assertEquals("0", ((TextView) account.findViewById(R.id.balanceTv)).getText().toString());
        assertEquals(View.GONE, account.findViewById(R.id.img_level).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.vipDescTv).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.img_order_err).getVisibility());
        screenshot(account, "account");

        // Changes only the server's balance; the screen keeps showing 0 until the tap reloads it.
        BackendServer.setCoins(BUDI, 500);
        account.findViewById(R.id.ly_user).performClick();
        TestSupport.waitUntil(() -> ((TextView) account.findViewById(R.id.balanceTv)).getText().toString().equals("500"));
        assertEquals(500, MyApplication.getAccount().getDeposit());
    }

    /**
     * In region 0, row 0 gives pay_type 3, row 1 pay_type 0, rows 2 and 3 open form URLs and row 4
     * gives pay_type 1. In region 2, row 0 gives pay_type 0 and row 1 opens the PayPal URL in
     * ConverWebActivity.
     */
    @Test
    public void m2_paymentMethodsPerRegion() {
        loginBudi();
        Intent codapay = tapPaymentMethod(0);
        assertEquals(PaySelectActivity.class.getName(), codapay.getComponent().getClassName());
        assertEquals(3, codapay.getIntExtra("pay_type", -1));
        assertEquals(0, tapPaymentMethod(1).getIntExtra("pay_type", -1));
        assertEquals(ApiUrls.feedbackFormUrl, tapPaymentMethod(2).getStringExtra("intend_data"));
        assertEquals(ApiUrls.talkeeFormUrl, tapPaymentMethod(3).getStringExtra("intend_data"));
        assertEquals(1, tapPaymentMethod(4).getIntExtra("pay_type", -1));

        // tapPaymentMethod builds a new wallet screen, so the new region applies without
        // restarting anything.
        PrefsManager.getInstance().putInt("serverCountry", 2);
        assertEquals(0, tapPaymentMethod(0).getIntExtra("pay_type", -1));
        Intent paypal = tapPaymentMethod(1);
        assertEquals(ConverWebActivity.class.getName(), paypal.getComponent().getClassName());
        assertEquals(ApiUrls.paypalUrl, paypal.getStringExtra("intend_data"));
    }

    /**
     * Records an owned coins_300 purchase before buying. The flow ends in a signature-check toast
     * with response -1003 and credits nothing, and owned("inapp") stays 1, so the failed check
     * consumed nothing.
     */
    @Test
    public void m3_buyCoinsStopsAtThePurchaseSignatureCheck() throws Exception {
        loginBudi();
        InAppBillingService.getInstance().recordPurchase("inapp", "coins_300");
        PaySelectActivity pay = openCoinList(1);
        ListView list = pay.findViewById(R.id.listview);
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 of the three commodities is the 300-coin item, priced Rp.75.
        assertEquals("300", ((TextView) row.findViewById(R.id.diamondTv)).getText().toString());
        assertEquals("Rp.75", ((TextView) row.findViewById(R.id.priveTv)).getText().toString());
        screenshot(pay, "pay_select");

        tapRow(pay, 1);
        answerPurchaseScreen(pay);
        TestSupport.waitUntil(() -> ShadowToast.showedToast("Signature verification failed for sku coins_300 (response: -1003)"));
        // After the failed check the screen stays open, server coins and local deposit stay 0, and
        // errorder stays empty, so the wallet shows no error mark for it.
        assertFalse(pay.isFinishing());
        assertEquals(0, BackendServer.getCoins(BUDI));
        assertEquals(0, MyApplication.getAccount().getDeposit());
        assertEquals("", PrefsManager.getInstance().getString("errorder"));
        assertEquals(1, owned("inapp"));
    }

    /**
     * No purchase is recorded before tapping row 0. The answer must produce the pay_cancle toast
     * and leave coins and errorder untouched.
     */
    @Test
    public void cancelledPurchaseCreditsNothing() {
        loginBudi();
        PaySelectActivity pay = openCoinList(1);
        tapRow(pay, 0);
        answerPurchaseScreen(pay);
        // The expected text is read from resources, so the test follows the string's wording.
        String cancelled = RuntimeEnvironment.getApplication().getString(R.string.pay_cancle);
        TestSupport.waitUntil(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertEquals(0, BackendServer.getCoins(BUDI));
        assertEquals("", PrefsManager.getInstance().getString("errorder"));
    }

    static Intent vipIntent() {
        // vipCardView is shown only by message 10901, which nothing sends: start the screen with the
        // Intent AccountActivity's vipCardView click builds.
        return new Intent(RuntimeEnvironment.getApplication(), AccountVipActivity.class).putExtra("intend_data", "0");
    }

    /**
     * Buys VIP plan 102 (a one-time Play product, as AccountVipActivity buys plans) with the test's own recorded
     * purchase: the server refuses the unverified purchase and the app keeps it under err_vip_order.
     */
    static AccountVipActivity subscribeRefused() throws Exception {
        InAppBillingService.getInstance().recordPurchase("inapp", "102");
        AccountVipActivity vip = Robolectric.buildActivity(AccountVipActivity.class, vipIntent()).setup().get();
        ViewPager pager = vip.findViewById(R.id.viewpager);
        // The pager's adapter is set only once the plans have loaded, so the test waits for it
        // before counting.
        TestSupport.waitUntil(() -> pager.getAdapter() != null);
        // Three plans, opening on index 2, whose price is 249.0 formatted with the currency
        // string.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(String.format(vip.getString(R.string.currency), 249.0),
                ((TextView) vip.findViewById(R.id.txt_idr)).getText().toString());
        screenshot(vip, "account_vip");
        // btn_right moves the pager from index 2 to 1, so the subscribe tap buys the plan on page
        // 1.
        vip.findViewById(R.id.btn_right).performClick();
        assertEquals(1, pager.getCurrentItem());

        vip.findViewById(R.id.btn_subscribe).performClick();
        answerPurchaseScreen(vip);
        // Waits for both the stored refused order and the failure alert, so callers start from a
        // screen where both exist.
        TestSupport.waitUntil(() -> !PrefsManager.getInstance().getString("err_vip_order").isEmpty());
        // The alert text is the literal "Failed purchase", a newline, then contact_kefu_desc2.
        String failed = "Failed purchase\n" + vip.getString(R.string.contact_kefu_desc2);
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && failed.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return vip;
    }

    /** Lets a resent order's answer arrive; a resend the server took would mark the order notified. */
    static void letResendsAnswer() {
        // A fixed 1.5 s wall-clock wait. The callers then check that no notified mark appeared, so
        // there is no event to wait for.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitUntil(() -> System.currentTimeMillis() > end);
    }

    /**
     * After the refused plan purchase the account is not VIP. Once the server makes it VIP at
     * level 2, the wallet shows the hg2 icon and an end date, and the plan on page 1 can no longer
     * be bought.
     */
    @Test
    public void m5_subscribeVipStopsAtTheCheck_aVipAccountCantBuyItsPlanAgain() throws Exception {
        loginBudi();
        AccountVipActivity vip = subscribeRefused();
        assertFalse(vip.isFinishing());
        assertEquals(0, BackendServer.getCoins(BUDI));
        assertEquals(0, MyApplication.getAccount().getIsValid());
        // A "notified":true entry in the stored JSON would mean the server took a resend; it must
        // still be absent.
        assertFalse(PrefsManager.getInstance().getString("err_vip_order").contains("\"notified\":true"));

        // The test's own call makes Budi VIP at plan 102's level; the wallet shows it.
        BackendServer.setVip(BUDI, 2, 30);
        // Signs in again so MyApplication's account is reloaded with the VIP fields just set on
        // the server.
        loginBudi();
        Activity account = Robolectric.buildActivity(AccountActivity.class, accountIntent()).setup().get();
        assertEquals(View.VISIBLE, account.findViewById(R.id.img_level).getVisibility());
        assertEquals(R.mipmap.hg2, shadowOf(((ImageView) account.findViewById(R.id.img_level)).getDrawable()).getCreatedFromResId());
        TextView end = account.findViewById(R.id.vipDescTv);
        assertEquals(View.VISIBLE, end.getVisibility());
        // The end date is shown in yyyy-MM-dd form.
        assertTrue(end.getText().toString().matches("\\d{4}-\\d{2}-\\d{2}"));

        // The plan of the current level can't be bought again.
        AccountVipActivity again = Robolectric.buildActivity(AccountVipActivity.class, vipIntent()).setup().get();
        ViewPager pager2 = again.findViewById(R.id.viewpager);
        TestSupport.waitUntil(() -> pager2.getAdapter() != null);
        again.findViewById(R.id.btn_right).performClick();
        // ButterKnife's click debounce is re-armed by a posted runnable: let it run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, pager2.getCurrentItem());
        // With that plan owned, btn_subscribe has no click listener, and the price shows
        // currency_bought with 99.0 instead of currency.
        assertFalse(again.findViewById(R.id.btn_subscribe).hasOnClickListeners());
        assertEquals(String.format(again.getString(R.string.currency_bought), 99.0),
                ((TextView) again.findViewById(R.id.txt_price)).getText().toString());
    }

    /**
     * A stored refused order makes the wallet show img_order_err. A tap on ly_user resends it; the
     * server refuses again, so no dialog is left showing, the order stays unnotified and a new
     * wallet screen still shows the mark with 0 coins.
     */
    @Test
    public void m4_refusedOrderMarkedInWallet_retryIsRefusedAgain() throws Exception {
        loginBudi();
        subscribeRefused();
        Activity account = Robolectric.buildActivity(AccountActivity.class, accountIntent()).setup().get();
        assertEquals(View.VISIBLE, account.findViewById(R.id.img_order_err).getVisibility());

        account.findViewById(R.id.ly_user).performClick();
        letResendsAnswer();
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertFalse(PrefsManager.getInstance().getString("err_vip_order").contains("\"notified\":true"));
        Activity later = Robolectric.buildActivity(AccountActivity.class, accountIntent()).setup().get();
        assertEquals(View.VISIBLE, later.findViewById(R.id.img_order_err).getVisibility());
        assertEquals(0, BackendServer.getCoins(BUDI));
    }

    @Test
    public void m4_aTapClearsOrdersAllNotified_theMarkGoesOnResume() {
        loginBudi();
        // What a resend the server took leaves stored: the order marked notified.
        PrefsManager.getInstance().putString("err_vip_order", "[{\"purchaseData\":\"{}\",\"signature\":\"\",\"notified\":true}]");
        // The controller is kept so the same activity can be paused and resumed later.
        org.robolectric.android.controller.ActivityController<AccountActivity> account =
                Robolectric.buildActivity(AccountActivity.class, accountIntent()).setup();
        assertEquals(View.VISIBLE, account.get().findViewById(R.id.img_order_err).getVisibility());
        account.get().findViewById(R.id.ly_user).performClick();
        // With every stored order already notified, the tap empties err_vip_order at once, without
        // waiting for the server.
        assertEquals("", PrefsManager.getInstance().getString("err_vip_order"));
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // The mark is checked again after pause and resume, when the screen reads the now-empty
        // list.
        account.pause().resume();
        assertEquals(View.GONE, account.get().findViewById(R.id.img_order_err).getVisibility());
    }

    /**
     * Starts MainActivity with a refused VIP order and two owned one-time items (plan 102 and
     * coins_60). Its resend is refused again, and neither item is consumed or credited.
     */
    @Test
    public void b5_m6_mainActivityResendsErrorOrders_leftoverItemsStopAtTheCheck() throws Exception {
        loginBudi();
        subscribeRefused();
        // Adds coins_60 next to plan 102, so two one-time items are owned.
        InAppBillingService.getInstance().recordPurchase("inapp", "coins_60");
        assertEquals(2, owned("inapp"));
        // MainActivity starts with signalling signed in, as the login screen leaves it; the
        // finally block logs out even when an assertion fails.
        loginAgora(BUDI);
        try {
            org.robolectric.android.controller.ActivityController<MainActivity> main =
                    Robolectric.buildActivity(MainActivity.class).setup();
            letResendsAnswer();
            assertFalse(PrefsManager.getInstance().getString("err_vip_order").contains("\"notified\":true"));
            assertEquals(0, BackendServer.getCoins(BUDI));
            // PurchaseChecker's inventory query meets the signature check: nothing is consumed.
            assertEquals(2, owned("inapp"));
            // Takes the activity through pause, stop and destroy before logging out of signalling.
            main.pause().stop().destroy();
        } finally {
            AgoraOnlySignal.getInstance().loginOut();
        }
    }
}
