package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** Ads stand-in (Google Mobile Ads is not rebuilt here): no network, no ad is ever shown. */
public class AdLoader {
    private final AdListener listener;

    private AdLoader(AdListener listener) {
        this.listener = listener;
    }

    /** Loads: always answered with no fill. */
    public void loadAd(AdRequest request) {
        // Nothing is requested: the failure callback always gets the no-fill code, and the
        // native-ad listener given to the builder is never called.
        NoFill.later(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(NoFill.ERROR_CODE_NO_FILL);
            }
        });
    }

    public static class Builder {
        private AdListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            listener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
