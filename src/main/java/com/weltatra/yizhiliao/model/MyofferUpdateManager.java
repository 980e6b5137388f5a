/*
 * Checks a version endpoint and offers an update when the server reports a newer versionCode. An
 * .apk link gets an update dialog that downloads the file on a background thread behind a progress
 * dialog; any other link gets a dialog that opens it in a viewer. The download thread reports
 * through mHandler, which moves the bar, starts installation at end of stream and dismisses the
 * dialog. Installation only proceeds when the downloaded archive has this app's package name and
 * the same signature set as the installed package. The version response sets downUrl and title,
 * and the dialogs and the thread read them later.
 */
package com.weltatra.yizhiliao.model;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseAsyncTask;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.result.UpdateResult;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppUtil;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.PrefsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class MyofferUpdateManager
{
    /**
     * Message codes for mHandler: progress tick, end of stream (which triggers the install) and
     * dialog dismissal.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DISMISS_DIALOG = 3;
    private String downUrl;
    /**
     * Download and install both use this name under AppUtils.storageRoot, so apkPath and the
     * thread's output file are the same file.
     */
    private String apkName = "toya.apk";
    private String apkPath;
    private ProgressDialog Updateprogressd;
    /**
     * Checked after each written chunk; breaking on it skips DOWNLOAD_FINISH, so no install
     * starts.
     */
    private boolean cancelUpdate = false;
    private Context mContext;
    /**
     * Percentage written by the download thread and read when mHandler handles DOWNLOAD.
     */
    private int progress;
    private boolean showResultToast;
    private String title;

    private static final String MARKET_YINGYONGBAO = "yingyongbao";
    private static final String MARKET_360 = "m360";
    private static final String MARKET_BAIDU = "baidu";
    private static final String MYOFFER = "myoffer";
    private boolean differentMarketUpdate = true;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * the dialog and install calls below run there rather than on the download thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case DOWNLOAD:
                    Updateprogressd.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    installApk();
                    break;
                case DISMISS_DIALOG:
                    if (Updateprogressd != null)
                        Updateprogressd.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    public MyofferUpdateManager(Context context, boolean toast)
    {
        mContext = context;
        showResultToast = toast;
        // Default progress title, replaced by a different string once a newer version is found.
        title = mContext.getResources().getString(R.string.download_wait);
        init();
    }

    private void init()
    {
        apkPath = AppUtils.storageRoot + "/" + apkName;
    }

    /**
     * 获取当前应用程序的版本号
     */
    private int getVersion()
    {
        return AppUtil.getInstance().getVersionCode();
    }

    public void checkUpdate()
    {
        // The version URL depends on the saved language; the response arrives in
        // CheckVersionAsync.parseServerResult.
        String url = ApiUrls.getVersionUrl(MyApplication.getInstance().getSavedLanguage());
        new CheckVersionAsync(mContext, null).execute(url);
    }

    private String getMarket()
    {
        // Channel "myoffer" and an empty channel both map to ""; any other channel name is
        // returned unchanged.
        String market = AppUtil.getInstance().getChannel("UMENG_CHANNEL");
        if (market.equals(MYOFFER) || market.equals(""))
        {
            market = "";
        }
        return market;
    }

    /**
     * Cancelable dialog whose open button hands downUrl to whichever app handles a VIEW intent;
     * the cancel button only closes it.
     */
    private void showWebViewDialog(String summary)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("" + mContext.getResources().getText(R.string.version_title))
                .setMessage(summary)
                .setPositiveButton("open", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(downUrl);
                        intent.setData(content_url);
                        mContext.startActivity(intent);
                    }
                });

        PrefsManager.getInstance().getBooleanDefaultTrue("force_update");
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        builder.show();
    }

    private void showUpDateDialog(String summary)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Tips")
                .setMessage(summary)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        showDownloadDialog();
                    }
                });

        // force_update defaults to true, so unless it was stored as false the dialog cannot be
        // dismissed and has no cancel button.
        if (PrefsManager.getInstance().getBooleanDefaultTrue("force_update"))
        {
            builder.setCancelable(false);
        } else
        {
            builder.setCancelable(true);
            builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
        }
        builder.show();
    }

    private void showDownloadDialog()
    {
        Updateprogressd = new ProgressDialog(mContext);
        // Max 100 matches the percentage the thread computes.
        Updateprogressd.setMax(100);
        Updateprogressd.setCancelable(true);
        Updateprogressd.setCanceledOnTouchOutside(false);
        Updateprogressd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        Updateprogressd.setTitle(title);
        Updateprogressd.show();

        // The dialog is shown before the thread starts, so DOWNLOAD messages always find
        // Updateprogressd set.
        downloadApk();
    }

    private void downloadApk()
    {
        new downloadApkThread().start();
    }

    private class downloadApkThread extends Thread
    {
        @Override
        public void run()
        {

            try
            {
                // Without mounted external storage nothing is downloaded, and only DISMISS_DIALOG
                // is sent.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    URL url = new URL(downUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    int length = conn.getContentLength();
                    conn.getContentType();
                    InputStream ins = conn.getInputStream();
                    // Creates only the final directory, not missing parents.
                    File file = new File(AppUtils.storageRoot);
                    if (!file.exists())
                    {
                        file.mkdir();
                    }
                    File apkFile = new File(AppUtils.storageRoot, apkName);
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte[] buffer = new byte[1024];
                    while (true)
                    {
                        int read = ins.read(buffer);
                        count += read;
                        // count is cast to float before dividing, so integer division does not
                        // floor it to 0; with length 2048 and 1024 bytes read, the bar shows 50.
                        progress = (int) (((float) count / length) * 100);

                        mHandler.sendEmptyMessage(DOWNLOAD);    //update progressbar
                        // read returns -1 at end of stream, which posts DOWNLOAD_FINISH and ends
                        // the loop.
                        if (read > 0)
                        {
                            fos.write(buffer, 0, read);
                        } else
                        {
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        if(cancelUpdate)
                            break;
                    }
                    fos.close();
                    ins.close();
                }

            } catch (MalformedURLException e)
            {
                e.printStackTrace();
                AppUtils.showToast(mContext, "" + mContext.getResources().getText(R.string.download_link_error));
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            // Posted on success and failure alike. When the download completes it comes after
            // DOWNLOAD_FINISH, so the handler starts the install before dismissing the dialog.
            mHandler.sendEmptyMessage(DISMISS_DIALOG);
        }
    }

    private void installApk()
    {
        File apkfile = new File(apkPath);
        if (!apkfile.exists())
        {
            return;
        }
        // A downloaded file that fails the signature match is deleted rather than installed.
        if (!isSignedAsInstalledPackage(apkfile))
        {
            apkfile.delete();
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the installer read the content URI built below.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri apkUri;
        // From Android N on, a content URI from FileProvider is used; the authority string must
        // match a provider the app declares, or getUriForFile throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(mContext, "com.live.toya.fileprovider", apkfile);
        }else{
            apkUri = Uri.fromFile(apkfile);
        }
        i.setDataAndType(apkUri,
                "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

    private boolean isSignedAsInstalledPackage(File apkFile)
    {
        try
        {
            PackageManager pm = mContext.getPackageManager();
            String packageName = mContext.getPackageName();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // Rejects an unreadable archive, a different package name, or an archive without
            // signatures.
            if (archive == null || !packageName.equals(archive.packageName) || archive.signatures == null || archive.signatures.length == 0)
            {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0)
            {
                return false;
            }
            // Comparing as sets ignores order but requires both sides to hold exactly the same
            // signatures.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    class CheckVersionAsync extends BaseAsyncTask
    {
        @Override
        protected int getRequestType()
        {
            // Tells BaseAsyncTask to send the check as a GET.
            return HTTP_GET;
        }

        public CheckVersionAsync(Context context, String content)
        {
            super(context, content);
        }

        @Override
        protected void parseServerResult(String result)
        {
            try
            {
                UpdateResult data = GsonUtils.fromJson3(result, UpdateResult.class);

                // Only result 0 is handled; any other result or a null parse does nothing, not
                // even the toast.
                if (data != null && data.getResult() == 0)
                {
                    int version = data.getData().getVersion();
                    if (version > getVersion())
                    {
                        // Records under this key whether an update is pending: true here, false in
                        // the branch below.
                        PrefsManager.getInstance().putBoolean("veCOPY_VIDEO_ENABLErsion_update", true);
                        String summary = data.getData().getSummary();
                        downUrl = data.getData().getUrl();
                        title = mContext.getString(R.string.menunggu_unduhan);

                        // Chooses by the extension after the last dot. "app-2.APK" gives ".apk"
                        // and the update dialog, and anything else gets the viewer dialog. A URL
                        // with no dot makes substring throw, and the catch below shows neither
                        // dialog.
                        if (downUrl.substring(downUrl.lastIndexOf(".")).toLowerCase().equals(".apk"))
                        {
                            showUpDateDialog(summary);
                        } else
                        {
                            showWebViewDialog(summary);
                        }
                    } else
                    {
                        PrefsManager.getInstance().putBoolean("veCOPY_VIDEO_ENABLErsion_update", false);
                        // This toast appears only when the manager was constructed with toast set
                        // to true.
                        if (showResultToast) AppUtils.showToast(mContext, "" + mContext.getResources().getText(R.string.new_version));
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
