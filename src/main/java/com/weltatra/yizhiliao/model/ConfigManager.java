/*
 * Holds fixed server address tables and writes the Agora app id and channel chosen by a numeric
 * config into shared preferences.
 */
package com.weltatra.yizhiliao.model;

import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.PrefsManager;

/**
 *
 * 用来设置或获取用户或服务器相关配置信息
 *
 */
public class ConfigManager {

	/**
	 * The first two entries are the same base URL.
	 */
	public final static String[] urls = new String[]{AppUtils.baseUrl,
			AppUtils.baseUrl, "http://www.chat-service-web.example/", "http://vn.live-service.example/"};

	private static final String checkArUrl = "https://aplme.chat-service.example/";
	private static final String checkIdUrl = "https://aplid.chat-service.example/";
	/**
	 * Like urls, it has four entries, and the first two are equal.
	 */
	public static String[] chekUrls = new String[]{"https://aplid.chat-service.example/",
	"https://aplid.chat-service.example/",checkArUrl,checkIdUrl };
	public ConfigManager() {

	}
	
	/**
	 * Values 1 to 3 pick that index of AppUtils.secretKeys and AppUtils.channelIds. Any other
	 * value, including 0, falls back to index 1, so index 0 is never written.
	 */
	public void setServerConfig(int config) {
		switch (config) {
		case 1:
			PrefsManager.getInstance().putString("AGORA_APPID", AppUtils.secretKeys[1]);
			PrefsManager.getInstance().putString("ymchannel", AppUtils.channelIds[1]);
			break;
		case 2:
			PrefsManager.getInstance().putString("AGORA_APPID", AppUtils.secretKeys[2]);
			PrefsManager.getInstance().putString("ymchannel", AppUtils.channelIds[2]);
			break;
		case 3:
			PrefsManager.getInstance().putString("AGORA_APPID", AppUtils.secretKeys[3]);
			PrefsManager.getInstance().putString("ymchannel", AppUtils.channelIds[3]);
			break;
		default:
			PrefsManager.getInstance().putString("AGORA_APPID", AppUtils.secretKeys[1]);
			PrefsManager.getInstance().putString("ymchannel", AppUtils.channelIds[1]);
			break;
		}
	}
}
