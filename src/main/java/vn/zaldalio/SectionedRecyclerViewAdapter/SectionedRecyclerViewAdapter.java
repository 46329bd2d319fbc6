/*
 * Each call recomputes every section's row list from its state and item count, so no position
 * cache can go stale: getItemCount sums the lists, and locate walks them to turn a list position
 * into a section, a row kind and an item index. View types pack the section index with the kind so
 * onCreateViewHolder can recover both.
 */
package vn.zaldalio.SectionedRecyclerViewAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A list adapter made of sections, each kept under a tag, shown in the order they were added.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter {
    /**
     * KINDS is the multiplier that packs section index and kind into one view type.
     */
    private static final int HEADER = 0, ITEM = 1, FOOTER = 2, FAILED = 3, LOADING = 4, KINDS = 5;

    /**
     * LinkedHashMap keeps insertion order; putting an existing tag again replaces its section in
     * the old place.
     */
    private final Map<String, Section> sections = new LinkedHashMap<>();

    /** Adds section under tag. */
    public void addSection(String tag, Section section) {
        section.owner = this;
        sections.put(tag, section);
    }

    /** The section under tag, or null. */
    public Section getSection(String tag) {
        return sections.get(tag);
    }

    /** Removes section. */
    public void removeSection(Section section) {
        // Removes by value: the first entry holding this section, whatever its tag.
        sections.values().remove(section);
    }

    /** Removes every section. */
    public void removeAllSections() {
        sections.clear();
    }

    /**
     * Header first if its layout is set, then one FAILED or LOADING row, else the items and a
     * footer if set. E.g. header and footer set with 3 items: LOADED gives [HEADER, ITEM, ITEM,
     * ITEM, FOOTER], LOADING gives [HEADER, LOADING].
     */
    private static List<Integer> rowKinds(Section section) {
        List<Integer> kinds = new ArrayList<>();
        if (section.layouts.headerLayout != 0) {
            kinds.add(HEADER);
        }
        if (section.getState() == Section.State.FAILED) {
            kinds.add(FAILED);
        } else if (section.getState() == Section.State.LOADING) {
            kinds.add(LOADING);
        } else {
            for (int i = 0; i < section.getContentItemsTotal(); i++) {
                kinds.add(ITEM);
            }
            if (section.layouts.footerLayout != 0) {
                kinds.add(FOOTER);
            }
        }
        return kinds;
    }

    /** {section index, row kind, position within the section's items} of a list position. */
    private int[] locate(int position) {
        int index = 0;
        for (Section section : sections.values()) {
            List<Integer> kinds = rowKinds(section);
            // Earlier sections' sizes are subtracted in turn: with sizes 5 and 2, position 6
            // becomes row 1 of section 1.
            if (position < kinds.size()) {
                // -1 when the section has no items, but only ITEM rows read the third value. For
                // position 2 of [HEADER, ITEM, ITEM] firstItem is 1, so item index 1.
                int firstItem = kinds.indexOf(ITEM);
                return new int[]{index, kinds.get(position), position - firstItem};
            }
            position -= kinds.size();
            index++;
        }
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    private Section section(int index) {
        return new ArrayList<>(sections.values()).get(index);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections.values()) {
            count += rowKinds(section).size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] place = locate(position);
        // E.g. a footer in section 2 gives 2 * 5 + 2 = 12; onCreateViewHolder splits it back into
        // 12 / 5 = 2 and 12 % 5 = 2.
        return place[0] * KINDS + place[1];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = section(viewType / KINDS);
        int kind = viewType % KINDS;
        // Order matches the kind constants 0 to 4, so layouts[kind] picks the right layout.
        int[] layouts = {section.layouts.headerLayout, section.layouts.itemLayout, section.layouts.footerLayout,
                section.layouts.failedLayout, section.layouts.loadingLayout};
        // Inflating against parent without attaching gives the view the parent's layout params;
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layouts[kind], parent, false);
        switch (kind) {
            case HEADER:
                return section.getHeaderViewHolder(view);
            case ITEM:
                return section.getItemViewHolder(view);
            case FOOTER:
                return section.getFooterViewHolder(view);
            case FAILED:
                return section.getFailedViewHolder(view);
            default:
                return section.getLoadingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] place = locate(position);
        Section section = section(place[0]);
        switch (place[1]) {
            case HEADER:
                section.onBindHeaderViewHolder(holder);
                break;
            case ITEM:
                section.onBindItemViewHolder(holder, place[2]);
                break;
            case FOOTER:
                section.onBindFooterViewHolder(holder);
                break;
            case FAILED:
                section.onBindFailedViewHolder(holder);
                break;
            // LOADING rows have nothing to bind.
            default:
                break;
        }
    }
}
