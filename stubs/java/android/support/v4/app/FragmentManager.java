package android.support.v4.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's FragmentManager: adds fragments to containers of its
 * activity and passes on the activity's resume and destroy.
 */
public class FragmentManager {
    private final FragmentActivity activity;
    private final List<Fragment> fragments = new ArrayList<>();
    private boolean resumed;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Opens a transaction. */
    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    void add(int containerId, Fragment fragment) {
        ViewGroup container = activity.findViewById(containerId);
        View view = attach(fragment, container);
        if (view != null) {
            container.addView(view);
        }
    }

    View attach(Fragment fragment, ViewGroup container) {
        View view = fragment.attachTo(activity, container);
        fragments.add(fragment);
        if (resumed) {
            fragment.onResume();
        }
        return view;
    }

    void dispatchResume() {
        resumed = true;
        for (Fragment fragment : new ArrayList<>(fragments)) {
            fragment.onResume();
        }
    }

    void dispatchPause() {
        resumed = false;
    }

    void dispatchDestroy() {
        for (Fragment fragment : new ArrayList<>(fragments)) {
            // Only onDestroyView runs in this stub, and the fragment keeps its activity, so
            // isAdded stays true. The support library also destroys and detaches the fragment.
            fragment.destroyView();
        }
        fragments.clear();
    }
}
