package android.support.v4.view;

import android.view.View;

/**
 * Stand-in for the support library's ViewCompat under its shortened name.
 */
public class t {
    /** Sets the view's transition name. */
    public static void a(View view, String transitionName) {
        view.setTransitionName(transitionName);
    }
}
