package com.pili.pldroid.player;

/**
 * Stand-in for PLDroidPlayer's PLOnCompletionListener: playback reached the end.
 */
public interface PLOnCompletionListener {

    void onCompletion();
}
