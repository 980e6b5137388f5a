/*
 * Wraps one SoundPool with room for a single stream and records, for each sound id, the stream
 * last started so that it can be stopped. Only the ring sample is loaded. The call-state value
 * passed to setState is stored on the player alongside the streams.
 */
package com.weltatra.yizhiliao.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.weltatra.yizhiliao.R;

/**
 * Plays short sounds through a SoundPool. Sound id 1 is the ring (the first sample loaded).
 * Loading is asynchronous, which is why callers start the ring a moment after creating the
 * player.
 */
public class SoundPlayer {

    private SoundPool soundPool;
    /**
     * Stream currently playing for each sound id.
     */
    private SparseIntArray streams = new SparseIntArray();
    private int state;

    public SoundPlayer(Context context) {
        // With at most 1 stream, starting a second sound while one is playing makes the pool stop
        // one of them to free the slot, rather than mixing the two.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundPool.load(context, R.raw.ring, 1);
    }

    /**
     * loop -1 repeats until stopSound, 0 plays once, n plays n more times.
     */
    public void playSound(int soundId, int loop) {
        // play returns 0 if the sample is not loaded yet or playback fails. That 0 is stored, and
        // stopSound then treats it as nothing playing.
        int streamId = soundPool.play(soundId, 1f, 1f, 1, loop, 1f);
        // Overwrites any earlier stream for the same id, so after two plays only the latest stream
        // can be stopped.
        streams.put(soundId, streamId);
    }

    public void stopSound(int soundId) {
        // SparseIntArray.get returns 0 for a missing key, the same value play returns on failure,
        // so 0 means there is nothing to stop.
        int streamId = streams.get(soundId);
        if (streamId != 0) {
            soundPool.stop(streamId);
            // Removing the entry makes a second stopSound do nothing.
            streams.delete(soundId);
        }
    }

    /**
     * The call state of the session (2 while a call rings or runs).
     */
    public void setState(int state) {
        this.state = state;
    }
}
