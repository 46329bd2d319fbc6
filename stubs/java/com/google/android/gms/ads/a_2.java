package com.google.android.gms.ads;

/** Ads stand-in (Google Mobile Ads is not rebuilt here): no network, no ad is ever shown. */
public abstract class a_2 {
    /** Loaded. */
    public void a() {
    }

    /** Failed to load. */
    public void a(int errorCode) {
    }

    public void c() {
    }
}
