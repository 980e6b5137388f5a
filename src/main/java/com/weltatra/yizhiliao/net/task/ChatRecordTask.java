/*
 * Posts chat records with BaseAsyncTask's connect and network-error dialogs turned off. When the
 * reply parses with a result of 0, it clears the saved "chat_record" preference.
 */
package com.weltatra.yizhiliao.net.task;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.weltatra.yizhiliao.base.BaseAsyncTask;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.PrefsManager;

/**
 * 上传聊天记录任务
 *
 */
public class ChatRecordTask extends BaseAsyncTask {

	public ChatRecordTask(Context context, String urlData) {
		super(context, urlData);

		showConnectDialog = false;
		showNetWrongDialog = false;
	}

	@Override
	protected void parseServerResult(String result) {
		try {
			BaseResult baseResult = GsonUtils.fromJson3(result,
					BaseResult.class);
			if (baseResult != null) {
				// A non-zero result, a null parse or malformed JSON leaves "chat_record"
				// unchanged.
				if (baseResult.getResult() == 0) {
					// 操作成功 
					PrefsManager.getInstance().putString("chat_record", "");
				}
			} 
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected int getRequestType() {
		return HTTP_POST;
	}
}
