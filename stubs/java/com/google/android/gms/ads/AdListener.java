package com.google.android.gms.ads;

/** Ads stand-in (Google Mobile Ads is not rebuilt here): no network, no ad is ever shown. */
public abstract class AdListener {
    /**
     * Only failure is declared; the SDK's AdListener also reports loaded, opened and closed.
     */
    public void onAdFailedToLoad(int errorCode) {
    }
}
