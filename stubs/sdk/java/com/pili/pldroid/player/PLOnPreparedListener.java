package com.pili.pldroid.player;

/**
 * Stand-in for PLDroidPlayer's PLOnPreparedListener: the source is loaded; preparedTime is how long
 * that took, in milliseconds.
 */
public interface PLOnPreparedListener {

    void onPrepared(int preparedTime);
}
