package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Stand-in for the support library's NestedScrollView: a vertical scroll view that reports each
 * scroll to its b_2 listener.
 */
public class NestedScrollView extends ScrollView {
    /** Scroll-change listener under its shortened name. */
    public interface b_2 {
        void a(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private b_2 scrollChangeListener;

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(b_2 listener) {
        scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.a(this, l, t, oldl, oldt);
        }
    }
}
