package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment (an AAR that Maven cannot put on a class path). The
 * fragment manager attaches it to its activity and shows the view that onCreateView makes.
 */
public class Fragment {
    private FragmentActivity host;
    private Bundle arguments;
    private View createdView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Called when the fragment is resumed. */
    public void onResume() {
    }

    /** Called when the fragment's view is torn down. */
    public void onDestroyView() {
    }

    public Context getContext() {
        return host;
    }

    public FragmentActivity getActivity() {
        return host;
    }

    public Resources getResources() {
        // Before attaching, host is null, so this throws NullPointerException in this stub, while
        // the support Fragment throws IllegalStateException.
        return host.getResources();
    }

    public String getString(int resId) {
        return host.getString(resId);
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    /** Whether the fragment is added to an activity. */
    public boolean isAdded() {
        return host != null;
    }

    View attachTo(FragmentActivity activity, ViewGroup container) {
        host = activity;
        // Saved state is always null in this stub, and no onAttach or onCreate runs before
        // onCreateView, unlike the support library.
        createdView = onCreateView(activity.getLayoutInflater(), container, null);
        return createdView;
    }

    void destroyView() {
        if (createdView != null) {
            onDestroyView();
            createdView = null;
        }
    }
}
