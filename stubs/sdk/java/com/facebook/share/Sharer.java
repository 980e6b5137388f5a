package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's Sharer: holds the Result type a share reports.
 */
public interface Sharer {

    /** Outcome of a finished share: the id of the post it made. */
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
