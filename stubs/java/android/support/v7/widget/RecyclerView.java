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
 * a vertical scrolling list with one row per adapter item. Rows are made by the adapter's
 * onCreateViewHolder and bound by its onBindViewHolder; a row keeps its holder while its view type
 * stays the same.
 * Scroll listeners hear each scroll (onScrolled) and the scroll state: 1 while scrolling, 0 once
 * it has stopped.
 */
public class RecyclerView extends ScrollView {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    /** Scroll state handed to the layout manager's scroll calls; unused here. */
    public static class State {
    }

    public abstract static class Adapter {
        private RecyclerView attached;

        public abstract int getItemCount();

        /** Makes the holder of a row of this view type. */
        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        /** Binds the item at position to holder. */
        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public int getItemViewType(int position) {
            return 0;
        }

        /** The data changed: every row is bound again. */
        public void notifyDataSetChanged() {
            // Rows are rebound at once in this stub, while the support list only requests a new
            // layout and binds in that later pass.
            if (attached != null) {
                attached.bindRows();
            }
        }
    }

    public static class ViewHolder {
        public final View itemView;
        private int viewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /** Scroll listener: onScrollStateChanged hears scroll-state changes, onScrolled each scroll. */
    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    private final LinearLayout rows;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final Runnable scrollStopped = () -> setScrollState(SCROLL_STATE_IDLE);
    private Adapter adapter;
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

    public void setAdapter(Adapter newAdapter) {
        if (adapter != null) {
            adapter.attached = null;
        }
        adapter = newAdapter;
        adapter.attached = this;
        holders.clear();
        rows.removeAllViews();
        bindRows();
    }

    public void addOnScrollListener(OnScrollListener listener) {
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
        int count = adapter.getItemCount();
        // Every item gets a row and is bound on each pass in this stub, unlike the support list,
        // which makes and binds views only for rows on screen and reuses them.
        for (int i = 0; i < count; i++) {
            try {
                int type = adapter.getItemViewType(i);
                ViewHolder holder = i < holders.size() ? holders.get(i) : null;
                if (holder == null || holder.viewType != type) {
                    holder = adapter.onCreateViewHolder(rows, type);
                    holder.viewType = type;
                    if (i < holders.size()) {
                        holders.set(i, holder);
                        rows.removeViewAt(i);
                    } else {
                        holders.add(holder);
                    }
                    rows.addView(holder.itemView, i);
                }
                adapter.onBindViewHolder(holder, i);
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
            for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                listener.onScrollStateChanged(this, state);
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
        // Any scroll change, including one made in code, reports state 1 in this stub, and idle
        // follows 100 ms after the last change. The support list reports state 2 while settling
        // after a fling or a smooth scroll.
        setScrollState(SCROLL_STATE_DRAGGING);
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, l - oldl, t - oldt);
        }
        removeCallbacks(scrollStopped);
        postDelayed(scrollStopped, 100);
    }
}
