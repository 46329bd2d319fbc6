package com.google.android.gms.ads;

/** Ads stand-in (Google Mobile Ads is not rebuilt here): no network, no ad is ever shown. */
public class VideoController {
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public boolean hasVideoContent() {
        // Always false; the SDK reports whether the loaded ad has video.
        return false;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void d() {
        }
    }
}
