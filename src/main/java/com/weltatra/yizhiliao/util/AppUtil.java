/*
 * Holds device and package details that go into request headers, mainly the user agent, device id
 * and channel. init must run first with a Context, because getVersionName, getVersionCode,
 * getUserAgent and getDeviceId all read the stored context. init also records the screen size in
 * pixels in the public fields. isAppInstalled and isAppInBackground take their own Context
 * instead.
 */
package com.weltatra.yizhiliao.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.List;

public class AppUtil {

	private static AppUtil instance = new AppUtil();
	/**
	 * Whatever Context init receives is kept for the life of this process-wide instance.
	 */
	private Context context;
	public int screenWidth;
	public int screenHeight;

	public static AppUtil getInstance() {
		if (null == instance) {
			instance = new AppUtil();
		}
		return instance;
	}

	/**
	 * 初始化
	 */
	public void init(Context context) {
		this.context = context;
		// 获取屏幕参数
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
		LogUtils.logDebug("AppUtil", "手机分辨率的宽高为----->" + screenWidth + "," + screenHeight);
	}
	
	/**
	 * 返回程序的版本名称 versionName
	 */
	public String getVersionName() {
		// On a missing package this returns "" rather than null, so the trim in getUserAgent does
		// not fail. The loaded label is used only for printing.
		try {
			context.getPackageName();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
			System.out.println("包名为--->" + appName);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * 返回程序version code
	 */
	public int getVersionCode() {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 *    TOYA,[版本号],android[机型],[系统版本],[ymchannel渠道名]
	 */
	public String getUserAgent() {
		// Fields are comma-joined, with "android" glued to the model without a separator. Example:
		// version "1.2", model "Pixel 5", release "11" and channel "abc" give
		// "TOYA,1.2,androidPixel 5,11,abc".
		StringBuffer buffer = new StringBuffer();
		// 版本号
		String versionName = getVersionName();
		// 系统版本
		String sdkVersion = Build.VERSION.RELEASE;
		// 手机型号
		String phoneModel = Build.MODEL;
		// 渠道名
		String ymchannel = PrefsManager.getInstance().getString("ymchannel");
		buffer.append("TOYA").append(",").append(versionName.trim()).append(",").append("android" + phoneModel.trim()).append(",").append(sdkVersion.trim()).append(",").append(ymchannel);
		return buffer.toString();
	}

	public String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The value is the platform's ANDROID_ID. Concatenating with "" turns a null result into
		// the text "null".
		String uuid = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		LogUtils.logDebug("debug", "uuid=" + uuid);
		return uuid;
	}

	/**
	 * 根据包名判断是否安装了相关应用
	 */
	public boolean isAppInstalled(Context context, String pkName) {
		// This is an exact, case-sensitive match of package names in a linear scan of all
		// installed packages.
		boolean installed = false;
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packInfos = pm.getInstalledPackages(0);
		if (packInfos != null) {
			for (int i = 0; i < packInfos.size(); i++) {
				String pname = packInfos.get(i).packageName;
				if (pname.equals(pkName)) {
					installed = true;
					break;
				}
			}
		}
		return installed;
	}
	
	/**
	 * The type argument is ignored. The saved "language" index selects from AppUtils.channelIds,
	 * and an index outside the array falls back to entry 0. Example: language 2 picks
	 * channelIds[2] when the array has at least 3 entries, while -1 picks channelIds[0].
	 */
	public String getChannel(String type) {
	    String channel = AppUtils.channelIds[0];
	    int lan = PrefsManager.getInstance().getInt("language");
	    if (lan < 0 || lan >= AppUtils.channelIds.length) {
	        return channel;
        }
        return AppUtils.channelIds[lan];
    }

    /**
     * This returns true when this package's process has any importance other than foreground. It
     * returns false when no running process matches the package name.
     */
    public boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE) ;
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses() ;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                LogUtils.logInfo(context.getPackageName(), "此appimportace =" + appProcess.importance
                        + ",context.getClass().getName()=" + context.getClass().getName());
                if (appProcess.importance !=
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    LogUtils.logInfo(context.getPackageName(), "处于后台" + appProcess.processName);
                    return true;
                } else {
                    LogUtils.logInfo(context.getPackageName(), "处于前台" + appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }
}
