package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's RecyclerView (an AAR that Maven cannot put on a class path):
 * a vertical scrolling list with one row per adapter item. Rows are made by the adapter's b(...)
 * and bound by its a(holder, position); a row keeps its holder while its view type stays the same.
 * Scroll listeners hear each scroll (onScrolled) and the scroll state: 1 while scrolling, 0 once
 * it has stopped.
 */
public class RecyclerView extends ScrollView {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    /** Scroll state handed to the layout manager's scroll calls; unused here. */
    public static class State {
    }

    /** Adapter under its shortened name. */
    public abstract static class a_2 {
        private RecyclerView attached;

        /** Item count. */
        public abstract int a();

        /** Makes the holder of a row of this view type. */
        public abstract x b(ViewGroup parent, int viewType);

        /** Binds the item at position to holder. */
        public abstract void a(x holder, int position);

        public int getItemViewType(int position) {
            return 0;
        }

        /** The data changed: every row is bound again. */
        public void f() {
            if (attached != null) {
                attached.bindRows();
            }
        }
    }

    /** ViewHolder under its shortened name. */
    public static class x {
        public final View itemView;
        private int viewType;

        public x(View itemView) {
            this.itemView = itemView;
        }
    }

    /** Scroll listener under its shortened name; a(...) hears scroll-state changes. */
    public abstract static class n {
        public void a(RecyclerView recyclerView, int newState) {
        }
    }

    /** Scroll listener under its full name; onScrolled hears each scroll. */
    public abstract static class OnScrollListener extends n {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    private final LinearLayout rows;
    private final List<x> holders = new ArrayList<>();
    private final List<n> scrollListeners = new ArrayList<>();
    private final Runnable scrollStopped = () -> setScrollState(SCROLL_STATE_IDLE);
    private a_2 adapter;
    private LinearLayoutManager layoutManager;
    private int scrollState = SCROLL_STATE_IDLE;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Rows are always measured by their own content here, so there is nothing to fix. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LinearLayoutManager manager) {
        layoutManager = manager;
        manager.recyclerView = this;
    }

    public void setAdapter(a_2 newAdapter) {
        if (adapter != null) {
            adapter.attached = null;
        }
        adapter = newAdapter;
        adapter.attached = this;
        holders.clear();
        rows.removeAllViews();
        bindRows();
    }

    /** Adds a scroll listener. */
    public void a(n listener) {
        scrollListeners.add(listener);
    }

    int rowCount() {
        return rows.getChildCount();
    }

    View row(int position) {
        return rows.getChildAt(position);
    }

    private void bindRows() {
        if (adapter == null) {
            return;
        }
        int count = adapter.a();
        for (int i = 0; i < count; i++) {
            try {
                int type = adapter.getItemViewType(i);
                x holder = i < holders.size() ? holders.get(i) : null;
                if (holder == null || holder.viewType != type) {
                    holder = adapter.b(rows, type);
                    holder.viewType = type;
                    if (i < holders.size()) {
                        holders.set(i, holder);
                        rows.removeViewAt(i);
                    } else {
                        holders.add(holder);
                    }
                    rows.addView(holder.itemView, i);
                }
                adapter.a(holder, i);
            } catch (IndexOutOfBoundsException | ClassCastException e) {
                // The items changed on a loader thread during the binding: bind again afterwards.
                count = i;
                post(this::bindRows);
                break;
            }
        }
        while (holders.size() > count) {
            holders.remove(holders.size() - 1);
            rows.removeViewAt(rows.getChildCount() - 1);
        }
    }

    private void setScrollState(int state) {
        if (state != scrollState) {
            scrollState = state;
            for (n listener : new ArrayList<>(scrollListeners)) {
                listener.a(this, state);
            }
        }
    }

    private boolean scrollAllowed() {
        return layoutManager == null || layoutManager.canScrollVertically();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollAllowed() && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollAllowed() && super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        setScrollState(SCROLL_STATE_DRAGGING);
        for (n listener : new ArrayList<>(scrollListeners)) {
            if (listener instanceof OnScrollListener) {
                ((OnScrollListener) listener).onScrolled(this, l - oldl, t - oldt);
            }
        }
        removeCallbacks(scrollStopped);
        postDelayed(scrollStopped, 100);
    }
}
