/*
 * Shows the options of one exam question, each a map read by the keys OptionsName and OptionsValue
 * into a reused OptionView row.
 */
package com.jalnetia.xheducation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.view.OptionView;

import java.util.List;
import java.util.Map;

/**
 * Options of one exam question (maps with OptionsName and OptionsValue). Ids are the positions
 * and stable, so getCheckedItemIds gives the chosen option indexes.
 */
public class ExamOptionAdapter extends BaseAdapter {
    private List<Map<String, String>> data;

    public ExamOptionAdapter(List<Map<String, String>> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, and with hasStableIds true a ListView in choice mode reports
        // checked ids equal to option indexes: picking the first and third option gives 0 and 2.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when none is recycled; both texts are rewritten on every
            // bind, so a reused row shows no stale option.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option, parent, false);
        }
        OptionView optionView = convertView.findViewById(R.id.optionView);
        optionView.setOptionName(data.get(position).get("OptionsName"));
        optionView.setOptionValue(data.get(position).get("OptionsValue"));
        return convertView;
    }
}
