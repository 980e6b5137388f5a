/*
 * Holds mutable statics that other classes read and overwrite at run time, chiefly baseUrl, which
 * ApiUrls.setBaseUrl rewrites before rebuilding its URL fields. The storage paths are fixed when
 * the class loads. The rest are stateless helpers that turn epoch times, durations, genders and
 * bitmaps into display values; they share only one Random.
 */
package com.weltatra.yizhiliao.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.weltatra.yizhiliao.R;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * App-wide settings (API host, per-country keys and channels, storage folders) and static
 * formatting helpers. Times are epoch milliseconds unless a method says otherwise.
 */
public class AppUtils {

    /**
     * The API host every request URL is built from (ApiUrls). ApiUrls.setBaseUrl switches it.
     */
    public static String baseUrl = "http://127.0.0.1:18089/";

    /**
     * An api key not yet saved under the "apikey" pref (a new account still choosing its gender).
     * While non-empty, requests send it instead of the saved one.
     */
    public static String appkey = "";

    /**
     * Agora app ids, indexed by server country (ConfigManager.setServerConfig).
     */
    public static String[] secretKeys = new String[]{"local-agora-app", "local-agora-app-id",
            "local-agora-app-ar", "local-agora-app-vn"};

    /**
     * Statistics channel names, indexed by language / server country.
     */
    public static String[] channelIds = new String[]{"toya", "toya_id", "toya_ar", "toya_vn"};

    /**
     * Computed once at class load. avatarDir and chatDir copy it at that point, so assigning
     * storageRoot later does not move them.
     */
    public static String storageRoot = Environment.getExternalStorageDirectory().getPath() + "/toya";
    public static String avatarDir = storageRoot + "/avatar";
    public static String chatDir = storageRoot + "/chat";

    /**
     * Uid of the peer whose chat screen is open, "" when none is.
     */
    public static String openChatUid = "";

    /**
     * A user counts as online while the last activity is this recent.
     */
    private static final long ONLINE_WINDOW = 5 * DateUtils.MINUTE_IN_MILLIS;

    /**
     * One shared generator for randomInRange, so repeated calls draw from a single sequence
     * instead of reseeding.
     */
    private static Random random = new Random();

    public static byte[] bitmapToPng(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality argument 100. The whole encoded
        // image is held in memory as the returned array.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Seconds as mm:ss, or HH:mm:ss from one hour on.
     */
    public static String formatDuration(int seconds) {
        // Example: 3725 s gives hours 1, minutes 125/60 = 2 and secs 5, so '01:02:05'; 125 s gives
        // '02:05'. Hours are not capped, so 90000 s gives '25:00:00'.
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%02d:%02d", minutes, secs);
    }

    /**
     * The remaining call time, given in minutes, in the form of formatDuration.
     */
    public static String formatBroadcastTime(int minutes) {
        // Example: 90 minutes becomes 5400 s and prints '01:30:00'; 5 minutes becomes '05:00'.
        return formatDuration(minutes * 60);
    }

    /**
     * Only the time for today's messages, date and time for older ones, in the device's format.
     */
    public static String formatChatTime(Context context, long time) {
        Date date = new Date(time);
        // The time format follows the device's 12- or 24-hour setting.
        String clock = android.text.format.DateFormat.getTimeFormat(context).format(date);
        // isToday compares calendar days in the device time zone. A message from just before
        // midnight therefore shows with its date once midnight has passed.
        if (DateUtils.isToday(time)) {
            return clock;
        }
        return android.text.format.DateFormat.getDateFormat(context).format(date) + " " + clock;
    }

    public static String formatDate(SimpleDateFormat format, long time) {
        return format.format(new Date(time));
    }

    public static String formatTime(String pattern, long time) {
        return formatDate(new SimpleDateFormat(pattern), time);
    }

    /**
     * "-1" while lastActiveAt is within ONLINE_WINDOW (online); otherwise the time since then,
     * e.g. "3 hours ago".
     */
    public static String formatElapsed(Context context, long lastActiveAt) {
        long now = System.currentTimeMillis();
        // Example: 3 minutes since the last activity returns '-1', while 6 minutes returns a
        // relative string. A lastActiveAt in the future gives a negative difference and so also
        // counts as online.
        if (now - lastActiveAt < ONLINE_WINDOW) {
            return "-1";
        }
        // Minute resolution: spans are expressed in whole minutes or larger units, never seconds.
        return DateUtils.getRelativeTimeSpanString(lastActiveAt, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Full years from birthday to today.
     */
    public static int getAge(long birthday) {
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthday);
        Calendar today = Calendar.getInstance();
        // Starts from the year difference and removes one if this year's birthday has not come
        // yet. Example: a difference of 24, the same month, and today's day 10 before birth day 15
        // gives 23; from day 15 on it stays 24.
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * 0-based, as Calendar.MONTH.
     */
    public static int getMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Example: a time in January gives 0, and one in December gives 11.
        return calendar.get(Calendar.MONTH);
    }

    public static int getDayOfMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Gender 1 is a man, 0 a woman.
     */
    public static String getSexText(Context context, int gender) {
        // Any value other than 1, including unknown ones, shows the woman text.
        return context.getString(gender == 1 ? R.string.man : R.string.woman);
    }

    public static String getStoragePath(String fileName) {
        return storageRoot + "/" + fileName;
    }

    public static String getTodayDate() {
        // Uses the device's default time zone, so the date changes at local midnight.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    public static boolean isDebuggable(Context context) {
        // True for builds marked debuggable in the manifest.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isWithinMinute(long time1, long time2) {
        // The comparison is strict: times exactly 60000 ms apart are not within a minute. The
        // order of the arguments does not matter.
        return Math.abs(time1 - time2) < DateUtils.MINUTE_IN_MILLIS;
    }

    /**
     * True for an account registered less than 14 days ago.
     */
    public static boolean isWithinTwoWeeks(Context context, long registerTime) {
        // Example: an account registered 13 days ago gives true, and one registered 14 days ago
        // gives false. A registerTime in the future also gives true.
        return System.currentTimeMillis() - registerTime < 14 * DateUtils.DAY_IN_MILLIS;
    }

    /**
     * A random int from min up to, not including, max.
     */
    public static int randomInRange(int max, int min) {
        // Example: randomInRange(10, 5) returns 5 to 9. max comes first and must exceed min, since
        // nextInt throws IllegalArgumentException for a bound of zero or less.
        return min + random.nextInt(max - min);
    }

    public static void showToast(Context context, String msg) {
        // Must run on a thread with a Looper, normally the main thread.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
