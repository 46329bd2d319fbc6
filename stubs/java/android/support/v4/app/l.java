package android.support.v4.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's FragmentManager under its shortened name: adds fragments to
 * containers of its activity and passes on the activity's resume and destroy.
 */
public class l {
    private final FragmentActivity activity;
    private final List<g> fragments = new ArrayList<>();
    private boolean resumed;

    l(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Opens a transaction. */
    public r a() {
        return new r(this);
    }

    void add(int containerId, g fragment) {
        ViewGroup container = activity.findViewById(containerId);
        View view = attach(fragment, container);
        if (view != null) {
            container.addView(view);
        }
    }

    View attach(g fragment, ViewGroup container) {
        View view = fragment.attachTo(activity, container);
        fragments.add(fragment);
        if (resumed) {
            fragment.q();
        }
        return view;
    }

    void dispatchResume() {
        resumed = true;
        for (g fragment : new ArrayList<>(fragments)) {
            fragment.q();
        }
    }

    void dispatchPause() {
        resumed = false;
    }

    void dispatchDestroy() {
        for (g fragment : new ArrayList<>(fragments)) {
            fragment.destroyView();
        }
        fragments.clear();
    }
}
