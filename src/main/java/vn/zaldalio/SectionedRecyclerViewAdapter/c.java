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
public class c extends RecyclerView.Adapter {
    private static final int HEADER = 0, ITEM = 1, FOOTER = 2, FAILED = 3, LOADING = 4, KINDS = 5;

    private final Map<String, a_2> sections = new LinkedHashMap<>();

    /** Adds section under tag. */
    public void a(String tag, a_2 section) {
        section.owner = this;
        sections.put(tag, section);
    }

    /** The section under tag, or null. */
    public a_2 a(String tag) {
        return sections.get(tag);
    }

    /** Removes section. */
    public void a(a_2 section) {
        sections.values().remove(section);
    }

    /** Removes every section. */
    public void b() {
        sections.clear();
    }

    private static List<Integer> rowKinds(a_2 section) {
        List<Integer> kinds = new ArrayList<>();
        if (section.layouts.headerLayout != 0) {
            kinds.add(HEADER);
        }
        if (section.state() == a_2.a_3.FAILED) {
            kinds.add(FAILED);
        } else if (section.state() == a_2.a_3.LOADING) {
            kinds.add(LOADING);
        } else {
            for (int i = 0; i < section.c(); i++) {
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
        for (a_2 section : sections.values()) {
            List<Integer> kinds = rowKinds(section);
            if (position < kinds.size()) {
                int firstItem = kinds.indexOf(ITEM);
                return new int[]{index, kinds.get(position), position - firstItem};
            }
            position -= kinds.size();
            index++;
        }
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    private a_2 section(int index) {
        return new ArrayList<>(sections.values()).get(index);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (a_2 section : sections.values()) {
            count += rowKinds(section).size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] place = locate(position);
        return place[0] * KINDS + place[1];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        a_2 section = section(viewType / KINDS);
        int kind = viewType % KINDS;
        int[] layouts = {section.layouts.headerLayout, section.layouts.itemLayout, section.layouts.footerLayout,
                section.layouts.failedLayout, section.layouts.loadingLayout};
        View view = LayoutInflater.from(parent.getContext()).inflate(layouts[kind], parent, false);
        switch (kind) {
            case HEADER:
                return section.b(view);
            case ITEM:
                return section.a(view);
            case FOOTER:
                return section.c(view);
            case FAILED:
                return section.d(view);
            default:
                return section.loadingHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] place = locate(position);
        a_2 section = section(place[0]);
        switch (place[1]) {
            case HEADER:
                section.a(holder);
                break;
            case ITEM:
                section.a(holder, place[2]);
                break;
            case FOOTER:
                section.b(holder);
                break;
            case FAILED:
                section.c(holder);
                break;
            default:
                break;
        }
    }
}
