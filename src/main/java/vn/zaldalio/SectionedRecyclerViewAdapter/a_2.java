package vn.zaldalio.SectionedRecyclerViewAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One section of a sectioned list: a header, its items and a footer; while its state is FAILED or
 * LOADING the header is followed by the failed or loading view instead.
 */
public abstract class a_2 {
    public enum a_3 {
        LOADING, LOADED, FAILED
    }

    final b_2 layouts;
    c owner;
    private a_3 state = a_3.LOADED;

    public a_2(b_2 layouts) {
        this.layouts = layouts;
    }

    /** Sets the state; the list shows it at once. */
    public void a(a_3 newState) {
        boolean changed = newState != state;
        state = newState;
        if (changed && owner != null) {
            owner.notifyDataSetChanged();
        }
    }

    a_3 state() {
        return state;
    }

    /** Number of items. */
    public abstract int c();

    /** Item holder. */
    public abstract RecyclerView.ViewHolder a(View view);

    /** Binds the item at position (within this section). */
    public abstract void a(RecyclerView.ViewHolder holder, int position);

    /** Header holder. */
    public abstract RecyclerView.ViewHolder b(View view);

    /** Binds the header. */
    public abstract void a(RecyclerView.ViewHolder holder);

    /** Footer holder. */
    public abstract RecyclerView.ViewHolder c(View view);

    /** Binds the footer. */
    public abstract void b(RecyclerView.ViewHolder holder);

    /** Failed-view holder. */
    public abstract RecyclerView.ViewHolder d(View view);

    /** Binds the failed view. */
    public abstract void c(RecyclerView.ViewHolder holder);

    RecyclerView.ViewHolder loadingHolder(View view) {
        return new RecyclerView.ViewHolder(view);
    }
}
