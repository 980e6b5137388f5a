package io.agora.openvcall.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.weltatra.yizhiliao.util.PrefsManager;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * Stand-in for the WorkerThread of Agora's OpenVCall sample (glue the app kept in its own code): the one thread
 * that owns the process's RtcEngine (MyApplication.startWorkerThread). configEngine, joinChannel, leaveChannel
 * and preview called from another thread are handed to this thread's Handler and run there in call order.
 * joinChannel joins with the join key the call screens store under "joinKey" just before they call it.
 */
public class WorkerThread extends Thread {

    private static final int ACTION_CONFIG_ENGINE = 1;
    private static final int ACTION_JOIN_CHANNEL = 2;
    private static final int ACTION_LEAVE_CHANNEL = 3;
    private static final int ACTION_PREVIEW = 4;

    private final Context mContext;
    private final EngineConfig mEngineConfig = new EngineConfig();
    private final MyEngineEventHandler mEngineEventHandler = new MyEngineEventHandler();
    private Handler mWorkerHandler;
    private boolean mReady;
    private RtcEngine mRtcEngine;

    public WorkerThread(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        Looper.prepare();
        mWorkerHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Object[] args = (Object[]) msg.obj;
                switch (msg.what) {
                    case ACTION_CONFIG_ENGINE:
                        configEngine((Integer) args[0], (String) args[1], (String) args[2]);
                        break;
                    case ACTION_JOIN_CHANNEL:
                        joinChannel((String) args[0], (Integer) args[1]);
                        break;
                    case ACTION_LEAVE_CHANNEL:
                        leaveChannel((String) args[0]);
                        break;
                    case ACTION_PREVIEW:
                        preview((Boolean) args[0], (SurfaceView) args[1], (Integer) args[2]);
                        break;
                }
            }
        };
        ensureRtcEngineReadyLock();
        synchronized (this) {
            mReady = true;
            notifyAll();
        }
        Looper.loop();
    }

    /**
     * Blocks until run() has created the engine and the Handler.
     */
    public synchronized void waitForReady() {
        while (!mReady) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private synchronized RtcEngine ensureRtcEngineReadyLock() {
        if (mRtcEngine == null) {
            mRtcEngine = RtcEngine.create(mContext, PrefsManager.getInstance().getString("AGORA_APPID"),
                    mEngineEventHandler.mRtcEventHandler);
        }
        return mRtcEngine;
    }

    /**
     * True when the call was handed to the worker's Handler because it came from another thread.
     */
    private boolean handOver(int action, Object... args) {
        if (Thread.currentThread() == this) {
            return false;
        }
        mWorkerHandler.obtainMessage(action, args).sendToTarget();
        return true;
    }

    public final void configEngine(int vProfile, String encryptionKey, String encryptionMode) {
        if (handOver(ACTION_CONFIG_ENGINE, vProfile, encryptionKey, encryptionMode)) {
            return;
        }
        RtcEngine engine = ensureRtcEngineReadyLock();
        // The mode only matters together with a key.
        if (!TextUtils.isEmpty(encryptionKey)) {
            engine.setEncryptionMode(encryptionMode);
        }
        engine.setEncryptionSecret(encryptionKey);
        engine.setVideoProfile(vProfile, true);
    }

    public final void joinChannel(String channel, int uid) {
        if (handOver(ACTION_JOIN_CHANNEL, channel, uid)) {
            return;
        }
        String token = PrefsManager.getInstance().getString("joinKey");
        ensureRtcEngineReadyLock().joinChannel(token, channel, "", uid);
        mEngineConfig.mChannel = channel;
    }

    public final void leaveChannel(String channel) {
        if (handOver(ACTION_LEAVE_CHANNEL, channel)) {
            return;
        }
        ensureRtcEngineReadyLock().leaveChannel();
        mEngineConfig.mChannel = null;
    }

    public final void preview(boolean start, SurfaceView view, int uid) {
        if (handOver(ACTION_PREVIEW, start, view, uid)) {
            return;
        }
        RtcEngine engine = ensureRtcEngineReadyLock();
        if (start) {
            engine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            engine.startPreview();
        } else {
            engine.stopPreview();
        }
    }

    public RtcEngine getRtcEngine() {
        return ensureRtcEngineReadyLock();
    }

    public EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public MyEngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }
}
