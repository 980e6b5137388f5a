/*
 * Saves a list of broadcasters through the DAO on an AsyncTask background thread. doInBackground
 * calls saveBroadcasters, which always returns null, so onPostExecute hands null to notifyDone.
 */
package com.weltatra.yizhiliao.net.task;

import android.os.AsyncTask;

import com.weltatra.yizhiliao.dao.SimpleBroadcasterDao;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;

import java.util.ArrayList;
import java.util.List;

public class BroadcasterSaveTask extends AsyncTask<String, Object, Object> {
	private List<SimpleBroadcaster> anchors = new ArrayList<SimpleBroadcaster>();

	public BroadcasterSaveTask(List<SimpleBroadcaster> anchors) {
		super();
		this.anchors = anchors;
	}


	@Override
	protected void onPostExecute(Object result) {
		notifyDone((String) result);
	}

	@Override
	protected String doInBackground(String... params) {
		return saveBroadcasters(params);
	}

	protected String saveBroadcasters(String... params) {
		// An empty list skips the DAO call entirely.
		if (anchors.size() > 0) {
			SimpleBroadcasterDao.getInstance().saveAll(anchors);
		}
		return null;
	}
	
	protected void notifyDone(String result) {
		super.onPostExecute(result);
	}
}
