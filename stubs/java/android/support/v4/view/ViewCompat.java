package android.support.v4.view;

import android.view.View;

/**
 * Stand-in for the support library's ViewCompat.
 */
public class ViewCompat {
    /** Sets the view's transition name. */
    public static void setTransitionName(View view, String transitionName) {
        view.setTransitionName(transitionName);
    }
}
