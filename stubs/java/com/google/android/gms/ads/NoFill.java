package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Ads stand-in (Google Mobile Ads is not rebuilt here): no network, no ad is ever shown. */
final class NoFill {
    static final int ERROR_CODE_NO_FILL = 3;

    /** Answers a load on the main thread, after the caller has set its listener. */
    static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
