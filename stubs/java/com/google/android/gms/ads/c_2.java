package com.google.android.gms.ads;

/** Ads stand-in (Google Mobile Ads is not rebuilt here): no network, no ad is ever shown. */
public class c_2 {
    /** The ad request's builder under its shortened name. */
    public static class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
