package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Ads stand-in (Google Mobile Ads is not rebuilt here): no network, no ad is ever shown. */
public class AdView extends FrameLayout {
    private a_2 listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads: always answered with no fill. */
    public void loadAd(AdRequest request) {
        // No banner is ever requested; the listener's failure method always gets the no-fill code.
        NoFill.later(() -> {
            if (listener != null) {
                listener.a(NoFill.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void setAdListener(a_2 adListener) {
        listener = adListener;
    }
}
