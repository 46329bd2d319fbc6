package android.support.v7.app;

/**
 * Stand-in for the support library's AppCompatActivity (an AAR that Maven cannot put on a class
 * path): the framework action bar behind getSupportActionBar(), and
 * supportFinishAfterTransition() finishing after the shared-element transition.
 */
public class AppCompatActivity extends android.support.v4.app.FragmentActivity {
    /** The action bar, or null when the theme has none. */
    public ActionBar getSupportActionBar() {
        // Each call wraps the framework bar anew in this stub, unlike AppCompat, which returns the
        // bar its delegate keeps.
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    public void supportFinishAfterTransition() {
        finishAfterTransition();
    }
}
