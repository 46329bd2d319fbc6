package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment under its shortened name (an AAR that Maven cannot
 * put on a class path). The fragment manager l attaches it to its activity and shows the view that
 * onCreateView makes; by default that is a(...), which the shortened-name subclasses override.
 */
public class g {
    private FragmentActivity host;
    private Bundle arguments;
    private View createdView;

    /** onCreateView under the shortened name. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** Called when the fragment is resumed. */
    public void q() {
    }

    /** Called when the fragment's view is torn down. */
    public void w() {
    }

    public Context f() {
        return host;
    }

    public h h() {
        return (h) host;
    }

    public Resources i() {
        return host.getResources();
    }

    public String c(int resId) {
        return host.getString(resId);
    }

    public Bundle d() {
        return arguments;
    }

    public void b(Bundle args) {
        arguments = args;
    }

    public void a(Intent intent) {
        host.startActivity(intent);
    }

    /** Whether the fragment is added to an activity. */
    public boolean m() {
        return host != null;
    }

    View attachTo(FragmentActivity activity, ViewGroup container) {
        host = activity;
        createdView = onCreateView(activity.getLayoutInflater(), container, null);
        return createdView;
    }

    void destroyView() {
        if (createdView != null) {
            w();
            createdView = null;
        }
    }
}
