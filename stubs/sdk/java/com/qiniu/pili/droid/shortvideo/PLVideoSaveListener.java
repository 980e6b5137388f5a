package com.qiniu.pili.droid.shortvideo;

/**
 * Stand-in for Qiniu short-video SDK's PLVideoSaveListener: progress (0 to 1.0f) and the end of a
 * transcode.
 */
public interface PLVideoSaveListener {

    void onSaveVideoSuccess(String filePath);

    void onSaveVideoFailed(int errorCode);

    void onSaveVideoCanceled();

    void onProgressUpdate(float percentage);
}
