package com.pili.pldroid.player.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnPreparedListener;

import java.util.HashMap;

/**
 * Stand-in for PLDroidPlayer's PLVideoView. There is no decoder or renderer: it is a plain
 * FrameLayout that reads the source's length with MediaMetadataRetriever (off the main thread),
 * reports prepared, or an error when the length cannot be read, and then keeps a play clock
 * (SystemClock.uptimeMillis) for start, pause, position and the completion report. The buffering
 * indicator shows while the source loads. Callbacks come on the main thread.
 */
public class PLVideoView extends FrameLayout {

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PLOnPreparedListener onPreparedListener;
    private PLOnErrorListener onErrorListener;
    private PLOnCompletionListener onCompletionListener;
    private View bufferingIndicator;

    private int state = STATE_IDLE;
    /** start() came while the source was still loading. */
    private boolean startWhenPrepared;
    /** Counts sources, so the length read for a source that was replaced or stopped is dropped. */
    private int sourceCount;
    private long duration;
    /** Position at the last start or pause. */
    private long position;
    /** Clock time of the last start. */
    private long startedAt;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            state = STATE_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        }
    };

    public PLVideoView(Context context) {
        super(context);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** For the layout of frames; this view draws none, so the ratio is not kept. */
    public void setDisplayAspectRatio(int ratio) {
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
        if (view != null) {
            view.setVisibility(state == STATE_PREPARING ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setVideoURI(final Uri uri) {
        reset();
        state = STATE_PREPARING;
        showBuffering(true);
        final int source = sourceCount;
        final long begin = SystemClock.uptimeMillis();
        final Context context = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long length = readDuration(context, uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSourceRead(source, length, begin);
                    }
                });
            }
        }, "PLVideoView-prepare").start();
    }

    /** The length in milliseconds, or -1 when the source cannot be read. */
    private static long readDuration(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String scheme = uri.getScheme();
            if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
                retriever.setDataSource(uri.getPath());
            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                retriever.setDataSource(uri.toString(), new HashMap<String, String>());
            } else {
                retriever.setDataSource(context, uri);
            }
            String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return length == null ? -1 : Long.parseLong(length);
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // Nothing is left to free.
            }
        }
    }

    private void onSourceRead(int source, long length, long begin) {
        if (source != sourceCount || state != STATE_PREPARING) {
            return;
        }
        showBuffering(false);
        // Live streams and any other source with no known length end in an error here, while
        // PLDroidPlayer plays live RTMP and HLS streams.
        if (length <= 0) {
            state = STATE_ERROR;
            if (onErrorListener != null) {
                // This is Android MediaPlayer's I/O error code, not one of the error codes that
                // PLDroidPlayer's PLOnErrorListener defines. The listener's return value is
                // ignored.
                onErrorListener.onError(MediaPlayer.MEDIA_ERROR_IO);
            }
            return;
        }
        duration = length;
        position = 0;
        state = STATE_PREPARED;
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared((int) (SystemClock.uptimeMillis() - begin));
        }
        if (startWhenPrepared && state == STATE_PREPARED) {
            start();
        }
    }

    private void showBuffering(boolean show) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Plays from the current position; after the end, from the start again. */
    public void start() {
        if (state == STATE_PREPARING) {
            startWhenPrepared = true;
            return;
        }
        if (state != STATE_PREPARED && state != STATE_PAUSED && state != STATE_COMPLETED) {
            return;
        }
        if (state == STATE_COMPLETED) {
            position = 0;
        }
        state = STATE_PLAYING;
        startedAt = SystemClock.uptimeMillis();
        mainHandler.removeCallbacks(completion);
        // Completion is only a timer on the play clock. No frames or sound are produced and no
        // stalls in the source are noticed, so the buffering indicator never shows during playback
        // as it can in PLDroidPlayer.
        mainHandler.postDelayed(completion, duration - position);
    }

    public void pause() {
        if (state == STATE_PREPARING) {
            startWhenPrepared = false;
            return;
        }
        if (state != STATE_PLAYING) {
            return;
        }
        position = getCurrentPosition();
        state = STATE_PAUSED;
        mainHandler.removeCallbacks(completion);
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    /** Whether a loaded source is there to play or pause. */
    public boolean canPause() {
        return state == STATE_PREPARED || state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_COMPLETED;
    }

    public void stopPlayback() {
        reset();
        state = STATE_IDLE;
    }

    private void reset() {
        sourceCount++;
        mainHandler.removeCallbacks(completion);
        startWhenPrepared = false;
        duration = 0;
        position = 0;
        showBuffering(false);
    }

    public long getCurrentPosition() {
        if (state == STATE_PLAYING) {
            return Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
        }
        return position;
    }

    public long getDuration() {
        return duration;
    }
}
