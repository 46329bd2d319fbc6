package com.facebook.ads;

/** Ads stand-in (Facebook Audience Network is not rebuilt here): no network, no ad is ever shown. */
public class NativeAd {
    /**
     * destroy does nothing here, whereas Audience Network's releases the ad's resources.
     */
    public void destroy() {
    }
}
