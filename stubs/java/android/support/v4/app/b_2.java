package android.support.v4.app;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the support library's ActivityOptionsCompat under its shortened name: the options of
 * a shared-element transition.
 */
public class b_2 {
    private final ActivityOptions options;

    private b_2(ActivityOptions options) {
        this.options = options;
    }

    public static b_2 a(Activity activity, View sharedElement, String sharedElementName) {
        return new b_2(ActivityOptions.makeSceneTransitionAnimation(activity, sharedElement, sharedElementName));
    }

    public Bundle a() {
        return options.toBundle();
    }
}
