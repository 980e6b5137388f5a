/*
 * Wraps a Context so its resources use the language saved in preferences, on API 24 and above;
 * older versions get the same context back. The saved value is an index into
 * LocaleConstants.supportedLocales.
 */
package com.weltatra.yizhiliao.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleContextWrapper {

    public Context wrapContext(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return createLocalizedContext(context);
        }else{
            return context;
        }
    }

    private Locale resolveLocale(){
        PrefsManager prefs = PrefsManager.getInstance();
        int language = prefs.getInt("language");

        // An index equal to or above the array length falls back to the device default locale.
        if(language < LocaleConstants.supportedLocales.length){
            return LocaleConstants.supportedLocales[language];
        }else{
            return Locale.getDefault();
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context createLocalizedContext(Context context){
        Resources rs = context.getResources();
        Locale locale = resolveLocale();
        Configuration config = rs.getConfiguration();
        // Both the single locale and the locale list are set, since from API 24 resources resolve
        // against the list.
        config.setLocale(locale);
        config.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(config);
    }
}
