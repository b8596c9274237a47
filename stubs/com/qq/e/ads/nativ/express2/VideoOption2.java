package com.qq.e.ads.nativ.express2;

/** Stand-in for Tencent GDT's video options (an ad service, not to be had here); shown by adstub.AdPresenter. */
public class VideoOption2 {
    public enum AutoPlayPolicy { WIFI, ALWAYS, NEVER }

    private final boolean autoPlayMuted;
    private final boolean detailPageMuted;
    private final AutoPlayPolicy autoPlayPolicy;

    private VideoOption2(Builder builder) {
        autoPlayMuted = builder.autoPlayMuted;
        detailPageMuted = builder.detailPageMuted;
        autoPlayPolicy = builder.autoPlayPolicy;
    }

    public static class Builder {
        private boolean autoPlayMuted = true;
        private boolean detailPageMuted = false;
        private AutoPlayPolicy autoPlayPolicy = AutoPlayPolicy.WIFI;

        public Builder setAutoPlayMuted(boolean muted) {
            autoPlayMuted = muted;
            return this;
        }

        public Builder setDetailPageMuted(boolean muted) {
            detailPageMuted = muted;
            return this;
        }

        public Builder setAutoPlayPolicy(AutoPlayPolicy policy) {
            autoPlayPolicy = policy;
            return this;
        }

        public VideoOption2 build() {
            return new VideoOption2(this);
        }
    }
}
