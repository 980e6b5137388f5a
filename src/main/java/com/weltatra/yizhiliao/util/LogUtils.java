/*
 * Each method takes a tag and a message and returns at once, so no call writes any log output.
 */
package com.weltatra.yizhiliao.util;

public class LogUtils {

    public static void logInfo(String tag,String msg){
    }

    public static void logDebug(String tag,String msg){
    }

    public static void logWarn(String tag,String msg){
    }

    public static void logError(String tag,String msg){
    }
}
