package com.facebook.shimmer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Facebook's ShimmerFrameLayout (an AAR that Maven cannot put on a class path): a
 * frame whose content pulses while the shimmer runs.
 */
public class ShimmerFrameLayout extends FrameLayout {
    private ValueAnimator pulse;

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startShimmer() {
        if (pulse != null) {
            return;
        }
        // Fades the whole frame between alpha 1 and 0.4, where the library sweeps a highlight band
        // across it.
        pulse = ValueAnimator.ofFloat(1f, 0.4f);
        pulse.setDuration(800);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.addUpdateListener(animation -> setAlpha((Float) animation.getAnimatedValue()));
        pulse.start();
    }

    public void stopShimmer() {
        if (pulse != null) {
            pulse.cancel();
            pulse = null;
        }
        setAlpha(1f);
    }
}
