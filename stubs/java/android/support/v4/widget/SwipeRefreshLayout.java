package android.support.v4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for the support library's SwipeRefreshLayout (an AAR that Maven cannot put on a class
 * path): a pull down while its content is at the top shows the spinner and calls the listener.
 */
public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ProgressBar spinner;
    private final int touchSlop;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        spinner = new ProgressBar(context);
        spinner.setVisibility(GONE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        spinner.setVisibility(refreshing ? VISIBLE : GONE);
        if (refreshing) {
            spinner.bringToFront();
        }
    }

    public void setColorSchemeColors(int... colors) {
        // Only the first colour is used in this stub, while the support spinner cycles through all
        // the colours given.
        if (colors.length > 0) {
            spinner.setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
        }
    }

    private boolean contentCanScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != spinner && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    private boolean isPull(MotionEvent event) {
        // A pull counts once it passes the touch slop in this stub, while the support layout needs
        // a longer drag and moves the spinner with the finger.
        return isEnabled() && !refreshing && !contentCanScrollUp() && event.getY() - downY > touchSlop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && isPull(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && isPull(event)) {
            setRefreshing(true);
            if (listener != null) {
                listener.onRefresh();
            }
        }
        return true;
    }
}
