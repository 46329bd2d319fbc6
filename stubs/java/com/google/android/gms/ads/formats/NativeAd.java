package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** Ads stand-in (Google Mobile Ads is not rebuilt here): no network, no ad is ever shown. */
public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
