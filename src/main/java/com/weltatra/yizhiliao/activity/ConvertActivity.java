/*
 * Start-up screen that chooses where the user goes next. Once the runtime permissions are settled,
 * initAfterPermission picks the server and language from the device locale or a saved choice, then
 * fetches remote config; whether that request succeeds or fails, checkLoginState runs next.
 * Without a saved apikey the user is sent to LoginActivity. With one, the saved account is
 * restored and the Agora signalling login is checked or started, and success leads to
 * MainActivity. configManager stays null until initAfterPermission has run, and the permission and
 * settings callbacks use that to start the flow only once.
 */
package com.weltatra.yizhiliao.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.util.AppUtil;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.FileUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.model.ConfigManager;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.result.ConfigResult;
import com.weltatra.yizhiliao.callback2.StatusListener;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ConvertActivity extends FragmentActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Read from saved settings in checkLoginState and written back unchanged in enterMainScreen.
     */
    private String apiKey;
    private TextView versionTv;

    /**
     * Null until initServerConfig runs. The denial and settings-return paths test it so the flow
     * does not start twice.
     */
    private ConfigManager configManager;
    /**
     * Filled in checkOnlineStatus and passed to JPush as the alias once the main screen is
     * entered.
     */
    private String jpushAlias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.convert);
        versionTv = (TextView) findViewById(R.id.txt_vername);
        versionTv.setText("V " + AppUtil.getInstance().getVersionName());

        // Runtime permissions exist only from Android 6.0 (M). Older versions grant them at
        // install time, so the flow starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            // Request code 0 marks this request. EasyPermissions answers it through
            // onPermissionsGranted or onPermissionsDenied.
            if (!EasyPermissions.hasPermissions(this, permissions)) {
                EasyPermissions.requestPermissions(this,
                        "Need authorization",
                        0,
                        permissions);
            } else {
                initAfterPermission();
            }

        } else {
            initAfterPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to EasyPermissions, which sorts the permissions into the granted
        // and denied callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Also called when only some of the permissions were granted.
        initAfterPermission();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanent denial sends the user to the settings page, and the flow resumes from
        // onActivityResult on return. The configManager check stops a partial grant, where
        // onPermissionsGranted already started the flow, from starting it again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        } else if (configManager == null) {
            // Nothing was granted, so onPermissionsGranted has not gone on: go on without them.
            initAfterPermission();
        }
    }

    /**
     * Opens LoginActivity and closes this screen. The launching intent's extras are forwarded only
     * when its args extra is exactly "Login", so other callers open the login screen with no
     * extras.
     */
    private void openLogin() {
        Intent startIntent = getIntent();
        Intent intent = new Intent(ConvertActivity.this, LoginActivity.class);
        if (startIntent.getStringExtra("args") != null && !startIntent.getStringExtra("args").equals("")) {
            String loginStr = startIntent.getStringExtra("args");
            if (loginStr.equals("Login")) {
                intent.putExtras(startIntent.getExtras());
            }
        }
        startActivity(intent);
        finish();
    }


    /**
     * initServerConfig must come first. It creates configManager, whose non-null value marks the
     * flow as started, and it records the server choice before fetchConfig sends its request.
     */
    private void initAfterPermission() {
        initServerConfig();
        fetchConfig();
    }

    private void checkLoginState() {
        // Called from the HTTP callbacks, which may not be on the main thread, so the check and
        // any navigation are moved onto it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                apiKey = PrefsManager.getInstance().getString("apikey");
                // An empty saved apikey is the only sign of being logged out. The account JSON is
                // read only when a key exists.
                if (apiKey.equals("")) {
                    onNotLoggedIn();
                } else {
                    String account = FileUtils.readText("account");
                    if (!TextUtils.isEmpty(account)) {
                        // A stored account that fails to parse leaves MyApplication's account
                        // unchanged, and the flow still goes on to the online check.
                        Broadcaster broadcaster = GsonUtils.fromJson3(account,  Broadcaster.class);
                        if (broadcaster != null) {
                            MyApplication.setAccount(broadcaster);
                        }
                    }
                    checkOnlineStatus();

                }
            }

        });
    }

    private void onNotLoggedIn() {
        openLogin();
    }

    private void checkOnlineStatus() {
        String uuid = PrefsManager.getInstance().getString("my_userid");
        String token = PrefsManager.getInstance().getString("token");
        jpushAlias = PrefsManager.getInstance().getString("jpushAlias");
        // If signalling is already online, the login is skipped and the user goes straight to the
        // main screen.
        if (AgoraOnlySignal.getInstance().isOnline()) {
            enterMainScreen();

        } else {
            loginAgoraSignal(uuid, token);
        }
    }

    private void loginAgoraSignal(String uuid, String token) {
        AgoraOnlySignal.getInstance().login(uuid, token);
        AgoraOnlySignal.getInstance().setLoginCallback(new StatusListener() {
            // Status changes and errors send the user to login only when no MainActivity instance
            // exists, so a main screen that is already running is left alone.
            @Override
            public void onStatus(int statusType) {

                if (MainActivity.instance == null) {
                    onNotLoggedIn();
                }

            }

            // enterMainScreen is called on every progress report, whatever its values.
            @Override
            public void onProgress(int progress, int loginMode) {

                enterMainScreen();
            }

            @Override
            public void onError(int errorCode) {

                if (MainActivity.instance == null) {
                    onNotLoggedIn();
                }

            }
        });
    }

    /**
     * Lets callers off the main thread, such as fetchConfig's failure path, show a toast.
     */
    private void showToastOnUi(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(msg);
            }
        });
    }

    public void showToast(final String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void enterMainScreen() {
        //关键：保存了apikey
        PrefsManager.getInstance().putString("apikey", apiKey);

        // Clears the static AppUtils.appkey once the saved apikey has been written.
        AppUtils.appkey = "";
        // Alias registration errors are caught and printed, so a push setup failure never stops
        // entry to the main screen.
        try {
            JPushInterface.setAliasAndTags(getApplicationContext(), jpushAlias, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        startTargetActivity(MainActivity.class, null);
        finish();
    }

    /**
     * When arg is non-null it travels in the intend_data extra, the same key the other activities
     * read.
     */
    public void startTargetActivity(Class<? extends FragmentActivity> targetActivity, String arg) {
        Intent intent = new Intent(ConvertActivity.this, targetActivity);
        if (arg != null) {
            intent.putExtra("intend_data", arg);
        }
        startActivity(intent);
    }

    /**
     * Stores one server/language id in every place it is kept and clears select_language. On later
     * starts initServerConfig then takes the saved branch instead of checking the locale again.
     */
    private void applyServerCountry(int saveId) {
        MyApplication.getInstance().setLanguage(saveId);
        configManager.setServerConfig(saveId);
        PrefsManager.getInstance().putInt("serverCountry", saveId);
        PrefsManager.getInstance().putBoolean("select_language", false);
    }

    private void initServerConfig() {
        configManager = new ConfigManager();
        // Defaults to true, so the first start after install goes by the device locale.
        boolean ifSelect = PrefsManager.getInstance().getBooleanDefaultTrue("select_language");
        LogUtils.logError("select1", "--init->" + ifSelect);
        if (ifSelect) {
            String lang = Locale.getDefault().getLanguage();
            LogUtils.logError("select2", "--init->" + lang);
            // Locale mapping: "in" or "id" gives 1, "ar" gives 2 and "vi" gives 3. Any other
            // language applies nothing and leaves select_language true, so the locale is checked
            // again on the next start.
            if (lang.toLowerCase().equals("in") || lang.toLowerCase().equals("id")) {
                applyServerCountry(1);
            } else if (lang.toLowerCase().equals("ar")) {
                applyServerCountry(2);
            } else if (lang.toLowerCase().equals("vi")) {
                applyServerCountry(3);
            }
        } else {
            // On later starts, only a saved language of 2 sets the server config. Any other saved
            // value leaves configManager as it was created.
            int country = PrefsManager.getInstance().getInt("language");
            if (country == 2) {
                configManager.setServerConfig(2);
                PrefsManager.getInstance().putInt("serverCountry", 2);
            }
        }
    }

    private void fetchConfig() {
        // Both flags are reset before the request, so a failed config fetch leaves them false.
        PrefsManager.getInstance().putBoolean("msgCharge", false);
        PrefsManager.getInstance().putBoolean("force_update", false);
        ApiService.getInstance().getConfig(new HttpCallback() {
            @Override
            public void onSuccess(String resp) {

                ConfigResult cr = GsonUtils.fromJson3(resp,  ConfigResult.class);
                if (cr != null) {
                    // Result 0 marks success. Any other result, or a body that does not parse,
                    // leaves the flags untouched and goes straight to the login check.
                    if (cr.getResult() == 0) {

                        if (cr.getData().getConfig() != null && cr.getData().getConfig().getSubscription() != null) {
                            // A subscription value of "0" or "false" clears sessionReady. Any
                            // other value, or none, leaves it as it was.
                            if (cr.getData().getConfig().getSubscription().equals("0") || cr.getData().getConfig().getSubscription().equals("false")) {
                                MyApplication.sessionReady = false;
                            }
                        }

                        if (cr.getData().getConfig() != null && cr.getData().getConfig().getOauthLoginEnabled() != null) {
                            if (cr.getData().getConfig().getOauthLoginEnabled().equals("true") || cr.getData().getConfig().getOauthLoginEnabled().equals("1")) {

                                MyApplication.loginPending = true;
                                int country = PrefsManager.getInstance().getInt("language");
                                // The saved language value is used directly as the index into
                                // ConfigManager.chekUrls, so it must lie within that array's
                                // bounds.
                                ApiUrls.setBaseUrl(ConfigManager.chekUrls[country]);
                            }
                        }
                    }
                }
                // Runs after the flags above are set, so checkLoginState sees the fetched config.
                checkLoginState();
            }

            @Override
            public void onFailure(Map<String, ?> result) {

                showToastOnUi(getString(R.string.request_net_err));
                // A network failure only shows a toast and still goes on to the login check, so
                // the app starts without remote config.
                checkLoginState();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the app's settings page: go on, unless a granted permission already did.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE && configManager == null) {
            initAfterPermission();
        }
    }
}
