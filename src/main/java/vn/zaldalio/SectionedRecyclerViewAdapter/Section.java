/*
 * A subclass supplies the item count, view holders and bind calls, and the adapter in this package
 * asks for them by row kind. setState records the state and asks the owning adapter to redraw,
 * which regrows or shrinks the section's rows.
 */
package vn.zaldalio.SectionedRecyclerViewAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One section of a sectioned list: a header, its items and a footer; while its state is FAILED or
 * LOADING the header is followed by the failed or loading view instead.
 */
public abstract class Section {
    public enum State {
        LOADING, LOADED, FAILED
    }

    final SectionParameters layouts;
    /**
     * Set by SectionedRecyclerViewAdapter.addSection; null until then, when setState only stores
     * the new state.
     */
    SectionedRecyclerViewAdapter owner;
    /**
     * LOADED by default, so a new section shows its items straight away.
     */
    private State state = State.LOADED;

    public Section(SectionParameters layouts) {
        this.layouts = layouts;
    }

    /** Sets the state; the list shows it at once. */
    public void setState(State newState) {
        // Setting the current state again does not notify, so repeated calls cause no full redraw.
        boolean changed = newState != state;
        state = newState;
        if (changed && owner != null) {
            owner.notifyDataSetChanged();
        }
    }

    State getState() {
        return state;
    }

    /**
     * Read on every row lookup while LOADED; each unit is one item row.
     */
    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    /** Binds the item at position (within this section). */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder getHeaderViewHolder(View view);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder);

    public abstract RecyclerView.ViewHolder getFooterViewHolder(View view);

    public abstract void onBindFooterViewHolder(RecyclerView.ViewHolder holder);

    public abstract RecyclerView.ViewHolder getFailedViewHolder(View view);

    public abstract void onBindFailedViewHolder(RecyclerView.ViewHolder holder);

    RecyclerView.ViewHolder getLoadingViewHolder(View view) {
        return new RecyclerView.ViewHolder(view);
    }
}
