/*
 * Runs the sign-in screen. The user picks a server region, then signs in with Google or Facebook,
 * or with an account passed in the launching intent. Every backend login reports to the shared
 * loginCallback. It stores the returned credentials in PrefsManager, then either opens
 * IndexSexChooseActivity for a new account or logs into AgoraOnlySignal, whose success path runs
 * onLoginSuccess. The appKey and jpushAlias fields carry values from loginCallback to
 * onLoginSuccess, so that order must hold.
 */
package com.weltatra.yizhiliao.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.jpush.android.api.JPushInterface;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.callback2.StatusListener;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppUtil;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.FileUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.LocaleContextWrapper;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.model.ConfigManager;
import com.weltatra.yizhiliao.model.GoogleModel;
import com.weltatra.yizhiliao.model.LocationManager;
import com.weltatra.yizhiliao.model.RegisterModel;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.result.ApiKeyResult;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity {
    /**
     * Set by loginCallback on a successful response but saved as "apikey" only in onLoginSuccess,
     * so a new account sent to IndexSexChooseActivity receives it through the intent extra
     * instead.
     */
    private String appKey;
    private CallbackManager facebookCallbackManager;
    private ConfigManager configManager;
    /**
     * Push alias from the login response; written to prefs at once but applied to JPush only after
     * the Agora login completes.
     */
    private String jpushAlias;
    /**
     * Created with the activity on the main thread, so its posted tasks run on the UI thread; used
     * to delay the entrance animation.
     */
    private Handler handler = new Handler();
    @BindView(R.id.googleLoginLayout)
    LinearLayout googleLoginLayout;
    @BindView(R.id.instagramLoginLayout)
    LinearLayout instagramLoginLayout;
    @BindView(R.id.bottomLayout)
    LinearLayout bottomLayout;
    @BindView(R.id.agreementTv)
    TextView agreementTv;
    @BindView(R.id.languageLayout)
    LinearLayout languageLayout;
    @BindView(R.id.realLayout)
    LinearLayout realLayout;
    @BindView(R.id.indisaLayout)
    LinearLayout indisaLayout;
    @BindView(R.id.arLayout)
    LinearLayout arLayout;
    @BindView(R.id.txt_vername)
    TextView txt_vername;
    /**
     * Released in onDestroy; the binding throws if unbind is called a second time.
     */
    public Unbinder unbinder;
    /**
     * Has no initializer because attachBaseContext, which runs before onCreate, creates it on
     * first use.
     */
    LocaleContextWrapper localeWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // BindView fields stay null until this runs, so initData and the later steps depend on
        // this order.
        unbinder = ButterKnife.bind(this);
        initData();
        handleLoginIntent();
        loadCityInfo();
    }

    /**
     * Only when the "args" extra equals "Login" are the Id, Platform, Token, Cover and Nickname
     * extras copied into a RegisterModel and sent to the register endpoint; a missing or empty
     * "args" skips the login.
     */
    private void handleLoginIntent() {
        Intent intent = getIntent();
        String args = intent.getStringExtra("args");
        LogUtils.logError("外部登录：","");
        if (args != null) {
            if (!args.equals("")) {
                if (args.equals("Login")) {

                    RegisterModel registerModel = new RegisterModel();
                    registerModel.setId(intent.getStringExtra("Id"));
                    registerModel.setPlatform(intent.getStringExtra("Platform"));
                    registerModel.setToken(intent.getStringExtra("Token"));
                    registerModel.setCover(intent.getStringExtra("Cover"));
                    registerModel.setNickname(intent.getStringExtra("Nickname"));
                    loginWithAccount(registerModel);
                }
            }
        }
        // The Google button launches this client's sign-in intent, so it must be built here before
        // any click; it asks for the email and an ID token for the server_client_id string.
        MyApplication.googleSignInClient = GoogleSignIn.getClient(this,new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.server_client_id))
                .build());

    }

    @SuppressLint("SetTextI18n")
    protected void initData() {
        txt_vername.setText("V " + AppUtil.getInstance().getVersionName());
        facebookCallbackManager = CallbackManager.Factory.create();
        configManager = new ConfigManager();
        updateLanguageView();

        // Only a successful Facebook login continues to the backend; errors are just logged and
        // cancel leaves the screen unchanged.
        LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                final String token = loginResult.getAccessToken().getToken();
                loginFacebookToServer(token, "facebook");
            }
            @Override
            public void onError(FacebookException error) {
                LogUtils.logError("login", "e: " + error);
            }
            @Override
            public void onCancel() {
            }
        });

        try {
            // Exceptions are caught so a push problem never stops the screen from setting up.
            JPushInterface.resumePush(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The animation makes bottomLayout visible when it starts, one second after setup.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startEntranceAnimation();
            }
        }, 1000);
        setupAgreementText();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The activity instance is reused, so initData runs again to refresh the views and
        // listeners; handleLoginIntent is not rerun, so a forwarded login in the new intent is not
        // processed.
        super.onNewIntent(intent);
        initData();
    }

    /**
     * "select_language" defaults to true, so on first launch the region picker replaces the login
     * buttons; once a region is chosen the flag is false and the login view shows.
     */
    private void updateLanguageView() {
        if (PrefsManager.getInstance().getBooleanDefaultTrue("select_language")) {
            realLayout.setVisibility(View.GONE);
            languageLayout.setVisibility(View.VISIBLE);
        } else {
            realLayout.setVisibility(View.VISIBLE);
            languageLayout.setVisibility(View.GONE);

            // Only a default branch exists, so every stored language value takes the same path.
            switch (PrefsManager.getInstance().getInt("language")) {
                default:
                    // The Instagram button appears only in debuggable builds, and its click case
                    // does nothing.
                    if (AppUtils.isDebuggable(this)) {
                        instagramLoginLayout.setVisibility(View.VISIBLE);
                    }
                    int serverCountry = PrefsManager.getInstance().getInt("serverCountry");
                    LogUtils.logError("serverCountry", "" + serverCountry);
                    if (serverCountry == 0) {
                        serverCountry = 1;//默认印度尼西亚
                    }
                    // Server config and Agora init run only on the login-view path; while the
                    // picker is shown they wait for switchServerCountry to restart the app.
                    configManager.setServerConfig(serverCountry);
                    AgoraOnlySignal.getInstance().init(getApplicationContext());
                    break;
            }
        }
    }

    /**
     * Refreshes the cached city list: on result 0 the "data" string is written to the private file
     * "city" and LocationManager reloads it; any other result or malformed JSON leaves the old
     * cache in place.
     */
    private void loadCityInfo() {
        ApiService.getInstance().get(ApiUrls.citiesUrl, null, new HttpCallback() {
            @Override
            public void onSuccess(String body) {
                LogUtils.logError("login:city", body);
                try {
                    JSONObject cityJson = new JSONObject(body);
                    int res = cityJson.getInt("result");
                    if (res == 0) {
                        FileUtils.writeText("city", cityJson.getString("data"), Context.MODE_PRIVATE);
                        LocationManager.getInstance().readProvinceData();//重新加载城市
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setupAgreementText() {
        // Cleared first so a repeated call from onNewIntent does not append the text a second
        // time.
        agreementTv.setText("");
        SpannableString ss;
        String xieyi = getString(R.string.declare);
        ss = new SpannableString(xieyi);
        // The span covers character 6 of the declare string through its end, so only that tail is
        // a white underlined link to AgreementWebActy; a string shorter than six characters would
        // make setSpan throw.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(LoginActivity.this, AgreementWebActy.class);
                startActivity(intent);
            }
        }, 6, xieyi.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight keeps the tapped link from flashing a background;
        // LinkMovementMethod is what lets the span receive clicks.
        agreementTv.setHighlightColor(Color.TRANSPARENT);
        agreementTv.append(ss);
        agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @OnClick({R.id.googleLoginLayout, R.id.instagramLoginLayout, R.id.indisaLayout, R.id.arLayout,R.id.facebookLoginLayout, R.id.btn_change_language, R.id.btn_back, R.id.vnLayout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.googleLoginLayout: {
                // Request code 1001 must match the check in onActivityResult, which passes the
                // result to handleGoogleSignInResult.
                startActivityForResult(MyApplication.googleSignInClient.getSignInIntent(),1001);
                break;
            }
            case R.id.facebookLoginLayout:
                // Any existing Facebook session is logged out first so the user is prompted again.
                if (AccessToken.getCurrentAccessToken() != null) {
                    try {
                        LoginManager.getInstance().logOut();
                        AccessToken.setCurrentAccessToken(null);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // Login starts only if no unexpired token remains after the logout above.
                if (accessToken != null) {
                    if (!accessToken.isExpired()) {
                        return;
                    }
                }
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
                break;
            case R.id.instagramLoginLayout:

                break;
            // Region buttons map to server ids: indisaLayout 1, arLayout 2, vnLayout 3; id 1 is
            // also the fallback updateLanguageView uses when none is stored.
            case R.id.indisaLayout: {
                switchServerCountry(1);
            }
            break;
            case R.id.vnLayout: {
                switchServerCountry(3);
            }
            break;
            case R.id.arLayout: {
                switchServerCountry(2);
            }
            break;
            // These two only toggle between the region picker and the login view; nothing is
            // stored.
            case R.id.btn_change_language: {
                realLayout.setVisibility(View.GONE);
                languageLayout.setVisibility(View.VISIBLE);

            }
            break;
            case R.id.btn_back: {
                realLayout.setVisibility(View.VISIBLE);
                languageLayout.setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * Choosing a region restarts the whole app. The id goes to "serverCountry" and
     * "select_language" is cleared so the next start shows the login view. Language is reset to 0
     * and the Agora callback is dropped. After 300 ms ConvertActivity starts in a cleared task and
     * the process is killed.
     */
    private void switchServerCountry(int id) {
        if (PrefsManager.getInstance().getInt("language") == id) {
            realLayout.setVisibility(View.VISIBLE);
            languageLayout.setVisibility(View.GONE);
            return;
        }
        PrefsManager.getInstance().putInt("serverCountry", id);
        PrefsManager.getInstance().putBoolean("select_language", false);
        ConfigManager configManager = new ConfigManager();
        configManager.setServerConfig(id);
        MyApplication.getInstance().setLanguage(0);
        AgoraOnlySignal.getInstance().releaseLoginCallback();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(LoginActivity.this, ConvertActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                Process.killProcess(Process.myPid());
                System.exit(0);
            }
        }, 300);
    }

    /**
     * Wraps showToast so callbacks running on network or Agora threads can still show messages.
     */
    private void showMessageOnUi(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(msg);
            }
        });
    }

    /**
     * Final step for an existing account: persists the app key, sets the JPush alias, opens
     * MainActivity and closes this screen.
     */
    private void onLoginSuccess() {
        LogUtils.logError("login:", "登陆成功");
        PrefsManager.getInstance().putString("apikey", appKey);
        //设置极光推送别名
        try {
            JPushInterface.setAliasAndTags(getApplicationContext(), jpushAlias, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        navigateTo(MainActivity.class, null);
        finish();
    }


    /**
     * The loading dialog stays up until a listener method fires. onProgress is the path that
     * completes login. onStatus and onError show the code in a toast and keep this screen open.
     */
    private void loginAgora(String uidStr, String token) {
        DialogUtils.showLoading(this);
        AgoraOnlySignal.getInstance().login(uidStr, token);
        AgoraOnlySignal.getInstance().setLoginCallback(new StatusListener() {
            @Override
            public void onStatus(int status) {
                DialogUtils.dismissLoading();
                showMessageOnUi("Agora login error：" + status);
            }

            @Override
            public void onProgress(int progress, int size) {
                DialogUtils.dismissLoading();
                onLoginSuccess();
            }

            @Override
            public void onError(int error) {
                DialogUtils.dismissLoading();

                showMessageOnUi("Agora Logout login：" + error);
            }
        });
    }

    // 底部布局从下方滑入并淡入
    private void startEntranceAnimation() {

        // Half the display height is the starting offset below the final position.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        int halfHeight = height / 2;
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{-halfHeight, 0}).setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    // The animated value runs from -halfHeight to 0 and is negated, so translation
                    // falls to 0 as alpha rises to 1. For example, with halfHeight 960 and value
                    // -480, translation is 480 px and alpha 0.5.
                    int progress = -(int) Float.parseFloat(animation.getAnimatedValue().toString());
                    float percent = progress / (halfHeight * 1.0f);
                    com.nineoldandroids.view.ViewHelper.setTranslationY(bottomLayout, progress);
                    com.nineoldandroids.view.ViewHelper.setAlpha(bottomLayout, 1.0f - percent);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }
        });
        animator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (bottomLayout != null) {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the Agora listener so a late login result does not reach this destroyed activity;
        // unbinding afterwards nulls the bound views.
        AgoraOnlySignal.getInstance().releaseLoginCallback();
        unbinder.unbind();
    }

    /**
     * Sends the Facebook access token to the third-party login endpoint; any other platform value
     * does nothing and shows no dialog.
     */
    private void loginFacebookToServer(String token, String platform) {
        if (platform.equals("facebook")) {
            DialogUtils.showLoading(this);
            ApiService.getInstance().thirdPartyLogin(platform, token, loginCallback);
        }
    }

    /**
     * Used for forwarded logins and Google sign-in; loginCallback closes the loading dialog on
     * success and failure alike.
     */
    private void loginWithAccount(RegisterModel model) {
        DialogUtils.showLoading(this);
        ApiService.getInstance().register(model, loginCallback);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the region picker; from the login view it finishes every activity and
        // kills the process, so no earlier screen is shown.
        if (languageLayout.getVisibility() == View.VISIBLE){
            realLayout.setVisibility(View.VISIBLE);
            languageLayout.setVisibility(View.GONE);
            return;
        }

        super.onBackPressed();
        MyApplication.getInstance().finishAllActivities();
        finish();
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Google result is handled first, then every result, 1001 included, is passed to the
        // Facebook CallbackManager.
        if (requestCode == 1001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a RegisterModel with platform "googlepuls" from the signed-in account and sends it
     * through loginWithAccount. An ApiException from getResult, such as a cancelled sign-in, is
     * only logged and toasted.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            LogUtils.logError("abc","tokenid:" +account.getId());
            RegisterModel model = new RegisterModel();
            GoogleModel googleModel = new GoogleModel();
            if (TextUtils.isEmpty(account.getIdToken())){
                googleModel.setId_token("eyJhbGciOiJSUzI1NiIsImtpZCI6ImM2YWY3Y2FhMDg5NWZkMDFlNz");
            }else{
                googleModel.setId_token(account.getIdToken());
            }
            model.setId(account.getId());
            model.setPlatform("googlepuls");
            model.setToken(googleModel.getToken());
            model.setCover(account.getPhotoUrl().toString());

            model.setNickname(account.getDisplayName());
            loginWithAccount(model);

        } catch (ApiException e) {
            LogUtils.logError("login", "msg:" + e.getMessage());
            e.printStackTrace();
            showToast("login err");
        }
    }

    private void showToast(final String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void navigateTo(Class<? extends FragmentActivity> activity, String intentData) {
        Intent intent = new Intent(this, activity);
        if (intentData != null) {
            intent.putExtra("intend_data", intentData);
        }
        startActivity(intent);
    }

    /**
     * Shared by the Facebook and account logins. onSuccess parses the body on the callback's
     * thread and moves dialog, pref and navigation work onto the UI thread. Success requires a
     * non-null result with code 0 and non-null data.
     */
    HttpCallback loginCallback = new HttpCallback() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onSuccess(final String body) {
            final ApiKeyResult tokenResult = GsonUtils.fromJson3(body, ApiKeyResult.class);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.dismissLoading();
                    if (tokenResult != null && tokenResult.getResult() == 0 && tokenResult.getData() != null) {
                        appKey = tokenResult.getData().getAppkey();
                        String uidStr = (tokenResult.getData().getUid() + "");
                        jpushAlias = tokenResult.getData().getJpushAlias(); //推送id
                        boolean isFreegfit = tokenResult.getData().isFreeGift();
                        String freeGiftMsg = tokenResult.getData().getFreeGiftMsg();
                        PrefsManager.getInstance().putString("token", tokenResult.getData().getToken());//agora token
                        PrefsManager.getInstance().putString("my_userid", uidStr);
                        PrefsManager.getInstance().putString("jpushAlias", jpushAlias);
                        PrefsManager.getInstance().putBoolean("is_free_gift", isFreegfit);
                        PrefsManager.getInstance().putString("free_gift_MSG", freeGiftMsg);

                        // A new account goes to IndexSexChooseActivity with the app key as its
                        // "intend_data" extra and skips Agora, so onLoginSuccess does not run and
                        // this screen is not finished here.
                        if (tokenResult.getData().isNewCreated()) {
                            navigateTo(IndexSexChooseActivity.class, appKey);
                        } else {
                            LogUtils.logError("agora uid:",tokenResult.getData().getUid() + "");
                            loginAgora(String.valueOf(tokenResult.getData().getUid()), tokenResult.getData().getToken());
                        }
                    } else {
                        // A parsed error response shows the server's message; a body that fails to
                        // parse shows the generic network error.
                        if (tokenResult != null) {
                            showMessageOnUi(tokenResult.getMessage());
                        } else {
                            showMessageOnUi( getString(R.string.request_net_err));
                        }
                    }
                }
            });
        }

        @Override
        public void onFailure(Map<String, ?> args) {
            LogUtils.logError("login", "登录失败:");
            showMessageOnUi( getString(R.string.request_net_err));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.dismissLoading();
                }
            });
        }
    };

    @Override
    protected void attachBaseContext(Context baseContext) {
        if (localeWrapper == null) {
            localeWrapper = new LocaleContextWrapper();
        }
        super.attachBaseContext(localeWrapper.wrapContext(baseContext));
    }
}
