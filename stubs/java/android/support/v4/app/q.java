package android.support.v4.app;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's fragment pager adapter under its shortened name: a(position)
 * gives a page's fragment, b() the page count; the pager asks it to make each page's view.
 */
public abstract class q {
    private final l manager;

    public q(l fm) {
        manager = fm;
    }

    public abstract g a(int position);

    public abstract int b();

    /** Attaches the page's fragment and returns its view, for the pager to show in container. */
    public View instantiateItem(ViewGroup container, int position) {
        return manager.attach(a(position), container);
    }
}
