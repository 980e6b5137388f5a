package com.weltatra.yizhiliao.util;

import java.util.Locale;

/**
 * Utilities for common locale related tasks.
 */
public class LocaleConstants {
    /**
     * Mutable and static, so a change is seen by every reader.
     */
    public static String simpleMapFile = "simple_map";

    /**
     * Indonesian, language "in" with country "ID". The Locale constructor lowercases the language
     * and uppercases the country.
     */
    public final static Locale indLocale = new Locale("in", "ID", "");
    public final static Locale arLocale = new Locale("AR", "ar", "");
    public final static Locale viLocale = new Locale("VI", "vi", "");

    /**
     * Entries pair by position with localeCodes. The first locale is the device default at class
     * load time.
     */
    public final static Locale[] supportedLocales = { Locale.getDefault(), indLocale, arLocale, viLocale };
    public final static String[] localeCodes = { "en-us", "id-id" , "ar-sa", "vn-am"};
}
