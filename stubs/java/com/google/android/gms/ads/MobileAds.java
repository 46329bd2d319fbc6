package com.google.android.gms.ads;

/** Ads stand-in (Google Mobile Ads is not rebuilt here): no network, no ad is ever shown. */
public class MobileAds {
    /** Initialises the ads SDK: nothing to do without it. */
    public static void initialize(android.content.Context context, String appId) {
    }
}
