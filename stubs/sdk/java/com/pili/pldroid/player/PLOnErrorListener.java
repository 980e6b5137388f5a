package com.pili.pldroid.player;

/**
 * Stand-in for PLDroidPlayer's PLOnErrorListener: the source could not be played. Returns whether
 * the error was handled.
 */
public interface PLOnErrorListener {

    boolean onError(int errorCode);
}
