package com.weltatra.yizhiliao;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.ApiKeyEntity;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.result.ApiKeyResult;
import com.weltatra.yizhiliao.result.CommonParseArryModel;
import com.weltatra.yizhiliao.result.SendGiftResult;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.LocaleConstants;
import com.weltatra.yizhiliao.util.LocaleContextWrapper;
import com.weltatra.yizhiliao.util.Md5Utils;
import com.weltatra.yizhiliao.util.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The utilities' rules: GsonUtils' result shapes, Md5Utils, the language setting and PrefsManager defaults. */
@RunWith(RobolectricTestRunner.class)
public class UtilLogicTest {

    private static ApiKeyEntity apiKey(String newCreated, String freeGift) {
        return GsonUtils.fromJson3("{\"result\":0,\"message\":\"ok\",\"data\":{\"appkey\":\"k\",\"uid\":7,"
                + "\"newCreated\":" + newCreated + ",\"freeGift\":" + freeGift + "}}", ApiKeyResult.class).getData();
    }

    @Test
    public void gsonParsesEachResultShape() {
        // boolean fields take 1 / true as true, any other number as false
        ApiKeyEntity numeric = apiKey("1", "true");
        assertEquals("k", numeric.getAppkey());
        assertEquals(7, numeric.getUid());
        assertTrue(numeric.isNewCreated());
        assertTrue(numeric.isFreeGift());
        assertFalse(apiKey("2", "false").isNewCreated());
        assertFalse(apiKey("\"0\"", "0").isFreeGift());

        // an error answer carries no data
        SendGiftResult refused = GsonUtils.fromJson("{\"result\":8,\"message\":\"not enough coins\"}",
                SendGiftResult.class);
        assertEquals(8, refused.getResult());
        assertEquals("not enough coins", refused.getMessage());
        assertNull(refused.getData());

        // a list answer, read through a TypeToken
        CommonParseArryModel<Broadcaster> list = GsonUtils.fromJsonType(
                "{\"result\":0,\"message\":\"ok\",\"data\":[{\"uid\":\"1001\",\"nickname\":\"Sinta\",\"created\":1}]}",
                new TypeToken<CommonParseArryModel<Broadcaster>>() {
                }.getType());
        assertEquals("Sinta", list.getData().get(0).getNickname());
        List<Broadcaster> plain = GsonUtils.fromJson2("[{\"uid\":\"1\"},{\"uid\":\"2\"}]",
                new TypeToken<List<Broadcaster>>() {
                }.getType());
        assertEquals("2", plain.get(1).getUid());

        // what is not JSON of that shape gives null, and toJson writes what fromJson reads
        assertNull(GsonUtils.fromJson3("<html>502</html>", ApiKeyResult.class));
        assertNull(GsonUtils.fromJson2("{\"data\":", new TypeToken<List<Broadcaster>>() {
        }.getType()));
        assertEquals("Sinta", GsonUtils.fromJsonClass(GsonUtils.toJson(list.getData().get(0)), Broadcaster.class)
                .getNickname());
    }

    @Test
    public void md5GivesLowerCaseHexOfUtf8() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Utils.md5(""));
        assertEquals("b607a06a7c79ec30bc32c4577ce0bc54", Md5Utils.md5("yizhiliao"));
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", Md5Utils.md5("中文"));
        assertNull(Md5Utils.md5(null));
    }

    @Test
    public void languageSettingAndPrefsDefaults() {
        Context app = RuntimeEnvironment.getApplication();
        PrefsManager prefs = PrefsManager.getInstance();
        LocaleContextWrapper wrapper = new LocaleContextWrapper();

        // unset keys give their method's default
        assertEquals("", prefs.getString("never_set"));
        assertEquals(0, prefs.getInt("never_set"));
        assertEquals(-1, prefs.getIntDefaultNegative("never_set"));
        assertFalse(prefs.getBoolean("never_set"));
        assertTrue(prefs.getBooleanDefaultTrue("never_set"));
        prefs.putBoolean("never_set", false);
        assertFalse(prefs.getBooleanDefaultTrue("never_set"));

        // the saved language index: unset and out of range fall back; in range picks the locale
        assertEquals("en-us", MyApplication.getInstance().getSavedLanguage());
        assertEquals(LocaleConstants.supportedLocales[0], locale(wrapper.wrapContext(app)));
        prefs.putInt("language", 2);
        assertEquals("ar-sa", MyApplication.getInstance().getSavedLanguage());
        assertEquals(LocaleConstants.arLocale, locale(wrapper.wrapContext(app)));
        prefs.putInt("language", 9);
        assertEquals("en-us", MyApplication.getInstance().getSavedLanguage());
        assertEquals(Locale.getDefault(), locale(wrapper.wrapContext(app)));
    }

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }
}
