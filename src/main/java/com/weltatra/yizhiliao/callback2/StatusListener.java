/*
 * Callbacks for a status type, progress against a maximum, and error types.
 */
package com.weltatra.yizhiliao.callback2;

public interface StatusListener {
	public void onStatus(int type);
	public void onProgress(int status, int max);
	public void onError(int type);
}
