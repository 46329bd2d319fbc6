package com.google.android.gms.ads;

/** Ads stand-in (Google Mobile Ads is not rebuilt here): no network, no ad is ever shown. */
public class AdRequest {
    public static class Builder {
        /**
         * Builds an empty request; nothing can be set on it.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
