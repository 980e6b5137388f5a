/*
 * Lets the user pick an app language from a string-array list, where the row position is the index
 * kept under "language" in preferences. Tapping a different row moves the highlight and asks for
 * confirmation. Cancelling puts the highlight back on the stored row. Confirming stores the index
 * and, for any index above 0, may switch the server configuration and wipe session data. It then
 * closes every activity, relaunches ConvertActivity in a fresh task after 300 ms and kills the
 * process. Index 0 skips the server and push steps and only restarts.
 */
package com.weltatra.yizhiliao.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.jpush.android.api.JPushInterface;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.adapter.LanguageAdapter;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.FileUtils;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.model.ConfigManager;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.top_bar_titleTv)
    TextView topBarTitleTv;

    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;

    @BindView(R.id.selectlistview)
    ListView selectlistview;

    private LanguageAdapter adapter;
    /**
     * Index read from preferences at setup; row taps never change it, so it still names the stored
     * choice when a tap has to be undone.
     */
    private int selectedLanguage;
    private String[] languages;

    private ConfigManager configManager;

    @Override
    protected int layoutRes() {
        return R.layout.activity_language;
    }

    @Override
    protected void preAttachEvent() {
    }

    @Override
    protected void deInitUIandEvent() {
    }


    @Override
    protected void initUIandEvent() {
        topBarTitleTv.setText(R.string.language);
        // Positions in this array are the values saved as "language", and above 0 they are also
        // compared with "serverCountry".
        languages = getResources().getStringArray(R.array.languageArr);

        configManager = new ConfigManager();
        setupAdapter();
    }

    private void setupAdapter() {
        adapter = new LanguageAdapter(this, languages);
        selectedLanguage = PrefsManager.getInstance().getInt("language");
        adapter.selectItem(selectedLanguage);
        selectlistview.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {
        setupItemClickListener();
        topBarBackImg.setOnClickListener(this);
    }

    private void setupItemClickListener() {
        selectlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already stored does nothing; for example, with stored
                // index 1, tapping row 1 shows no dialog.
                if (selectedLanguage != position) {
                    adapter.selectItem(position);
                    adapter.notifyDataSetChanged();
                    // The highlight has already moved at this point; the cancel branch of the
                    // dialog moves it back.
                    showRestartDialog(position);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_bar_backImg) {
            closeActivity();
        }
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }

    private void showRestartDialog(final int index) {
        DialogUtils.showConfirmDialog(this, R.string.prompt, R.string.restart_msg,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The language is stored before applyLanguage, which ends by killing the
                        // process.
                        MyApplication.getInstance().setLanguage(index);
                        applyLanguage(index);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reverts to the stored index because the tap did not update
                        // selectedLanguage.
                        adapter.selectItem(selectedLanguage);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private void applyLanguage(int index) {
        // Index 0 goes straight to restartApp without touching the server settings, session data
        // or push.
        if (index > 0) {
            // Server data is reset only when the chosen index differs from the stored server
            // country. For example, serverCountry 2 and chosen 2 skips the wipe but still stops
            // push and restarts.
            if (PrefsManager.getInstance().getInt("serverCountry") != index) {
                PrefsManager.getInstance().putInt("serverCountry", index);
                configManager.setServerConfig(index);

                // Empty strings replace the credentials and channel data saved for the previous
                // server.
                PrefsManager.getInstance().putString("apikey", "");
                PrefsManager.getInstance().putString("token", "");
                PrefsManager.getInstance().putString("channel", "");
                PrefsManager.getInstance().putString("joinKey", "");

                // Cached chat, order and request-time values are cleared, and the forced-update
                // flag is reset, along with the server switch.
                PrefsManager.getInstance().putString("chat_record", "");
                PrefsManager.getInstance().putString("order", "");
                PrefsManager.getInstance().putString("request_gift_time", "");
                PrefsManager.getInstance().putString("request_charge_time", "");
                PrefsManager.getInstance().putBoolean("force_update", false);

                // Signs out of Agora signalling before the services are stopped below.
                AgoraOnlySignal.getInstance().loginOut();
                // Empties cached files, including "city", which ListCountryActivity fills with
                // country data from the server.
                FileUtils.writeText("city", "", Context.MODE_PRIVATE);
                FileUtils.writeText("index", "", Context.MODE_PRIVATE);
                FileUtils.writeText("index_user", "", Context.MODE_PRIVATE);
                FileUtils.writeText("account", "", Context.MODE_PRIVATE);

                MyApplication.getInstance().stopServices();
            }

            // A failure to stop push is only printed, so the restart below still runs.
            try {
                JPushInterface.stopPush(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        restartApp();
    }

    private void restartApp() {
        // Closes every open activity first, so only the relaunched task remains.
        MyApplication.getInstance().finishAllActivities();
        // The relaunch runs 300 ms later on the main thread, after the activities have been asked
        // to finish.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent sessionIntent = new Intent(LanguageActivity.this, ConvertActivity.class);
                // NEW_TASK with CLEAR_TASK starts ConvertActivity as the root of a new, empty
                // task; the launch is requested before the process is killed, so the app reopens
                // there.
                sessionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(sessionIntent);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }, 300);
    }
}
