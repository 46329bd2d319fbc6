package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

/** Ads stand-in (Google Mobile Ads is not rebuilt here): no network, no ad is ever shown. */
public class NativeAdOptions {
    public static class Builder {
        /**
         * Ignores the video options it is given.
         */
        public Builder setVideoOptions(VideoOptions options) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
