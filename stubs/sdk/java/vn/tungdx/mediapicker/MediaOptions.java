package vn.tungdx.mediapicker;

/**
 * Stand-in for the tungdx media picker's MediaOptions: what the picker offers (photos, or videos
 * after selectVideo()) and whether more than one video may be picked.
 */
public class MediaOptions {

    private final boolean selectVideo;
    private final boolean multipleVideos;

    private MediaOptions(Builder builder) {
        this.selectVideo = builder.selectVideo;
        this.multipleVideos = builder.multipleVideos;
    }

    public boolean canSelectVideo() {
        return selectVideo;
    }

    public boolean canSelectMultiVideo() {
        return multipleVideos;
    }

    public static class Builder {
        private boolean selectVideo;
        private boolean multipleVideos;

        public Builder selectVideo() {
            selectVideo = true;
            return this;
        }

        public Builder canSelectMultiVideo(boolean multiple) {
            multipleVideos = multiple;
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(this);
        }
    }
}
