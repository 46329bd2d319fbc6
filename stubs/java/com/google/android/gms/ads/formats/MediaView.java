package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Ads stand-in (Google Mobile Ads is not rebuilt here): no network, no ad is ever shown. */
public class MediaView extends FrameLayout {
    /**
     * Stays an empty frame; the SDK's MediaView shows the ad's video or image.
     */
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
