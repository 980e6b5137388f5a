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
import com.weltatra.yizhiliao.billing.BillingHelper;
import com.weltatra.yizhiliao.billing.BillingResult;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs M1-M6 and B5: the wallet, buying coins and VIP through Google Play, unconfirmed orders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentsTest {

    static final long BUDI = 2001;

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        TestSupport.startBackend();
        BackendServer.reset();
        PrefsManager.getInstance().putInt("serverCountry", 0);
        PrefsManager.getInstance().putString("errorder", "");
        PrefsManager.getInstance().putString("err_vip_order", "");
        // The billing stand-in lives as long as the JVM: drop one-time items left owned by earlier tests.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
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
        AtomicReference<String> body = new AtomicReference<>();
        ApiService.getInstance().bindThirdParty(platform, token, new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                body.set(s);
            }
        });
        TestSupport.waitUntil(() -> body.get() != null);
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
        MyApplication.setAccount(GsonUtils.fromJson3(profile.get(), BroadcasterInfoResult.class).getData());
    }

    /** LoginActivity signs in to Agora signalling before it opens MainActivity; log out after. */
    static void loginAgora(long uid) {
        AgoraOnlySignal.getInstance().init(RuntimeEnvironment.getApplication());
        AgoraOnlySignal.getInstance().login(String.valueOf(uid), PrefsManager.getInstance().getString("token"));
    }

    static void loginBudi() {
        login("facebook", "local-facebook-budi");
    }

    static Intent accountIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class).putExtra("intend_data", "0");
    }

    /** Taps row `position` of AccountActivity's payment-method list and returns the Intent it starts. */
    static Intent tapPaymentMethod(int position) {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, accountIntent()).setup().get();
        ListView methods = account.findViewById(R.id.listview);
        methods.performItemClick(methods.getAdapter().getView(position, null, methods), position, 0);
        return shadowOf(account).getNextStartedActivity();
    }

    /** Opens the coin list of PaySelectActivity from the wallet row and waits for the commodities. */
    static PaySelectActivity openCoinList(int walletRow) {
        PaySelectActivity pay = Robolectric.buildActivity(PaySelectActivity.class, tapPaymentMethod(walletRow)).setup().get();
        ListView list = pay.findViewById(R.id.listview);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
        return pay;
    }

    static void tapRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** Runs Play's purchase screen that `activity` started and hands its answer back to the activity. */
    public static void answerPurchaseScreen(Activity activity) {
        TestSupport.waitUntil(() -> purchaseScreenStarted(activity));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Activity buy = Robolectric.buildActivity(InAppBillingService.BuyScreen.class, request.intent).setup().get();
        assertTrue(buy.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
    }

    /** Whether Play's purchase screen was started for a result; plain starts of earlier screens are passed over. */
    static boolean purchaseScreenStarted(Activity activity) {
        ShadowActivity.IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
        if (next != null && next.requestCode < 0) {
            shadowOf(activity).getNextStartedActivityForResult();
            return false;
        }
        return next != null;
    }

    static int owned(String type) {
        return InAppBillingService.getInstance().getPurchases(3, RuntimeEnvironment.getApplication().getPackageName(), type)
                .getStringArrayList(InAppBillingService.INAPP_PURCHASE_ITEM_LIST).size();
    }

    /** Saves a picture of the screen when -Dscreens.dir is given (to look at it once). */
    static void screenshot(Activity activity, String name) throws Exception {
        if (System.getProperty("screens.dir") == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void m1_walletShowsBalanceAndNoVip_tapRefreshesBalance() throws Exception {
        loginBudi();
        Activity account = Robolectric.buildActivity(AccountActivity.class, accountIntent()).setup().get();
        assertEquals("120", ((TextView) account.findViewById(R.id.balanceTv)).getText().toString());
        assertEquals(View.GONE, account.findViewById(R.id.img_level).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.vipDescTv).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.img_order_err).getVisibility());
        screenshot(account, "account");

        BackendServer.setCoins(BUDI, 500);
        account.findViewById(R.id.ly_user).performClick();
        TestSupport.waitUntil(() -> ((TextView) account.findViewById(R.id.balanceTv)).getText().toString().equals("500"));
        assertEquals(500, MyApplication.getAccount().getDeposit());
    }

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

        PrefsManager.getInstance().putInt("serverCountry", 2);
        assertEquals(0, tapPaymentMethod(0).getIntExtra("pay_type", -1));
        Intent paypal = tapPaymentMethod(1);
        assertEquals(ConverWebActivity.class.getName(), paypal.getComponent().getClassName());
        assertEquals(ApiUrls.paypalUrl, paypal.getStringExtra("intend_data"));
    }

    @Test
    public void m3_buyCoinsWithGooglePlay() throws Exception {
        loginBudi();
        InAppBillingService.getInstance().recordPurchase("inapp", "coins_300");
        PaySelectActivity pay = openCoinList(1);
        ListView list = pay.findViewById(R.id.listview);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("300", ((TextView) row.findViewById(R.id.diamondTv)).getText().toString());
        assertEquals("Rp.75", ((TextView) row.findViewById(R.id.priveTv)).getText().toString());
        screenshot(pay, "pay_select");

        tapRow(pay, 1);
        answerPurchaseScreen(pay);
        TestSupport.waitUntil(pay::isFinishing);
        assertEquals(120 + 330, BackendServer.getCoins(BUDI));
        assertEquals(450, MyApplication.getAccount().getDeposit());
        TestSupport.waitUntil(() -> owned("inapp") == 0);
        assertEquals("", PrefsManager.getInstance().getString("errorder"));
    }

    @Test
    public void cancelledPurchaseCreditsNothing() {
        loginBudi();
        PaySelectActivity pay = openCoinList(1);
        tapRow(pay, 0);
        answerPurchaseScreen(pay);
        String cancelled = RuntimeEnvironment.getApplication().getString(R.string.pay_cancle);
        TestSupport.waitUntil(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertEquals(120, BackendServer.getCoins(BUDI));
        assertEquals("", PrefsManager.getInstance().getString("errorder"));
    }

    /** A paid purchase whose notification the server refuses (its session ended): kept under errorder. */
    static void purchaseRefusedByServer(String sku, int row) {
        loginBudi();
        InAppBillingService.getInstance().recordPurchase("inapp", sku);
        PaySelectActivity pay = openCoinList(1);
        tapRow(pay, row);
        TestSupport.waitUntil(() -> purchaseScreenStarted(pay));
        BackendServer.reset();
        answerPurchaseScreen(pay);
        TestSupport.waitUntil(() -> !PrefsManager.getInstance().getString("errorder").isEmpty());
        TestSupport.waitUntil(() -> ShadowToast.showedToast("token expired, please sign in again"));
        assertEquals(120, BackendServer.getCoins(BUDI));
    }

    @Test
    public void m4_refusedNotificationKeptAsErrorOrder_retryFromWalletCredits() {
        purchaseRefusedByServer("coins_1000", 2);
        loginBudi();
        Activity account = Robolectric.buildActivity(AccountActivity.class, accountIntent()).setup().get();
        assertEquals(View.VISIBLE, account.findViewById(R.id.img_order_err).getVisibility());

        account.findViewById(R.id.ly_user).performClick();
        TestSupport.waitUntil(() -> BackendServer.getCoins(BUDI) == 120 + 1150);
        TestSupport.waitUntil(() -> PrefsManager.getInstance().getString("errorder").contains("\"notified\":true"));

        Activity again = Robolectric.buildActivity(AccountActivity.class, accountIntent()).setup().get();
        again.findViewById(R.id.ly_user).performClick();
        assertEquals("", PrefsManager.getInstance().getString("errorder"));
        Activity later = Robolectric.buildActivity(AccountActivity.class, accountIntent()).setup().get();
        assertEquals(View.GONE, later.findViewById(R.id.img_order_err).getVisibility());
        assertEquals(120 + 1150, BackendServer.getCoins(BUDI));
    }

    @Test
    public void b5_m6_mainActivityResendsErrorOrdersAndConsumesOwnedItems() {
        purchaseRefusedByServer("coins_60", 0);
        loginBudi();
        assertEquals(1, owned("inapp"));
        loginAgora(BUDI);
        try {
            org.robolectric.android.controller.ActivityController<MainActivity> main =
                    Robolectric.buildActivity(MainActivity.class).setup();
            TestSupport.waitUntil(() -> BackendServer.getCoins(BUDI) == 120 + 60);
            TestSupport.waitUntil(() -> owned("inapp") == 0);
            TestSupport.waitUntil(() -> PrefsManager.getInstance().getString("errorder").contains("\"notified\":true"));
            main.pause().stop().destroy();
        } finally {
            AgoraOnlySignal.getInstance().loginOut();
        }
    }

    @Test
    public void m5_subscribeVip_thenPlanDisabledAndWalletShowsVip() throws Exception {
        loginBudi();
        // AccountVipActivity buys plans with the one-time purchase flow (launchPurchaseFlow), so a
        // plan is a one-time Play product that nothing consumes.
        InAppBillingService.getInstance().recordPurchase("inapp", "102");
        // vipCardView is shown only by message 10901, which nothing sends: start the screen with the
        // Intent AccountActivity's vipCardView click builds.
        Intent vipIntent = new Intent(RuntimeEnvironment.getApplication(), AccountVipActivity.class).putExtra("intend_data", "0");
        AccountVipActivity vip = Robolectric.buildActivity(AccountVipActivity.class, vipIntent).setup().get();
        ViewPager pager = vip.findViewById(R.id.viewpager);
        TestSupport.waitUntil(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(String.format(vip.getString(R.string.currency), 249.0),
                ((TextView) vip.findViewById(R.id.txt_idr)).getText().toString());
        screenshot(vip, "account_vip");
        vip.findViewById(R.id.btn_right).performClick();
        assertEquals(1, pager.getCurrentItem());

        vip.findViewById(R.id.btn_subscribe).performClick();
        answerPurchaseScreen(vip);
        TestSupport.waitUntil(vip::isFinishing);
        assertEquals(vip.getString(R.string.bought), ShadowToast.getTextOfLatestToast());
        assertEquals(120 + 150, BackendServer.getCoins(BUDI));
        TestSupport.waitUntil(() -> MyApplication.getAccount().getLevel() == 2 && MyApplication.getAccount().getIsValid() == 1);

        Activity account = Robolectric.buildActivity(AccountActivity.class, accountIntent()).setup().get();
        assertEquals(View.VISIBLE, account.findViewById(R.id.img_level).getVisibility());
        assertEquals(R.mipmap.hg2, shadowOf(((ImageView) account.findViewById(R.id.img_level)).getDrawable()).getCreatedFromResId());
        TextView end = account.findViewById(R.id.vipDescTv);
        assertEquals(View.VISIBLE, end.getVisibility());
        assertTrue(end.getText().toString().matches("\\d{4}-\\d{2}-\\d{2}"));

        // The plan of the current level can't be bought again.
        AccountVipActivity again = Robolectric.buildActivity(AccountVipActivity.class, vipIntent).setup().get();
        ViewPager pager2 = again.findViewById(R.id.viewpager);
        TestSupport.waitUntil(() -> pager2.getAdapter() != null);
        again.findViewById(R.id.btn_right).performClick();
        // ButterKnife's click debounce is re-armed by a posted runnable: let it run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, pager2.getCurrentItem());
        assertFalse(again.findViewById(R.id.btn_subscribe).hasOnClickListeners());
        assertEquals(String.format(again.getString(R.string.currency_bought), 99.0),
                ((TextView) again.findViewById(R.id.txt_price)).getText().toString());
    }

    @Test
    public void billingHelperRefusesPlaceholderKey() {
        AtomicReference<BillingResult> result = new AtomicReference<>();
        new BillingHelper(RuntimeEnvironment.getApplication(), "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE")
                .startSetup(result::set);
        assertNotNull(result.get());
        assertEquals(BillingHelper.BILLINGHELPER_BAD_PUBLIC_KEY, result.get().getResponse());
        assertTrue(result.get().isFailure());
    }
}
