package com.google.android.gms.ads;

/** Ads stand-in (Google Mobile Ads is not rebuilt here): no network, no ad is ever shown. */
public class g {
    private a_2 listener;

    public g(android.content.Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Loads: always answered with no fill. */
    public void a(AdRequest request) {
        NoFill.later(() -> {
            if (listener != null) {
                listener.a(NoFill.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void a(a_2 adListener) {
        listener = adListener;
    }

    /** Shows the ad: none is ever loaded. */
    public void a() {
    }
}
