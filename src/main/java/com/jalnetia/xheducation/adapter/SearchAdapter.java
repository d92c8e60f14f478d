/*
 * Backs an auto-complete drop-down by filtering a fixed full list. The shown list starts empty.
 * performFiltering scans the full list off the main thread for items whose text contains the typed
 * text, ignoring case, and publishResults replaces the shown items with a single refresh.
 */
package com.jalnetia.xheducation.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list that offers the items containing the typed text anywhere, at most maxMatch of
 * them (-1: no limit).
 */
public class SearchAdapter<T> extends ArrayAdapter<T> {
    private List<T> all;
    private int maxMatch;
    private Filter filter;

    public SearchAdapter(Context context, int resource, List<T> objects, int maxMatch) {
        // The shown list is a fresh empty list and objects stays only in all, so nothing shows
        // until the first filter run.
        super(context, resource, new ArrayList<T>());
        this.all = objects;
        this.maxMatch = maxMatch;
    }

    @Override
    public Filter getFilter() {
        // One filter is created lazily and reused for every later query.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<T> matches = new ArrayList<>();
                    // A null constraint yields no matches, which empties the drop-down.
                    if (constraint != null) {
                        String text = constraint.toString().toLowerCase();
                        for (T item : all) {
                            // The cap is checked before each item, so with maxMatch 2 the scan
                            // stops once two matches are found; -1 scans the whole list.
                            if (maxMatch != -1 && matches.size() >= maxMatch) break;
                            // Items are compared through String.valueOf, so their toString decides
                            // what matches; for example, typing "an" matches "Banana".
                            if (String.valueOf(item).toLowerCase().contains(text)) matches.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Change notification is held off while clearing and refilling, so observers
                    // see one change instead of two.
                    setNotifyOnChange(false);
                    clear();
                    addAll((List<T>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
