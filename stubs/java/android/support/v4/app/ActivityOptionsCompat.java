/*
 * No API-level check, unlike the support library, which yields a null bundle before API 21.
 */
package android.support.v4.app;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the support library's ActivityOptionsCompat: the options of a shared-element
 * transition.
 */
public class ActivityOptionsCompat {
    private final ActivityOptions options;

    private ActivityOptionsCompat(ActivityOptions options) {
        this.options = options;
    }

    public static ActivityOptionsCompat makeSceneTransitionAnimation(Activity activity, View sharedElement, String sharedElementName) {
        return new ActivityOptionsCompat(ActivityOptions.makeSceneTransitionAnimation(activity, sharedElement, sharedElementName));
    }

    public Bundle toBundle() {
        return options.toBundle();
    }
}
