package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's Sharer: holds the Result type a share reports.
 */
public interface Sharer {

    /** Outcome of a finished share. */
    final class Result {
    }
}
