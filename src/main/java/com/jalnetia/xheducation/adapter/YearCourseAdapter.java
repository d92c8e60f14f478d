/*
 * Shows course years in a grid by year name, inflating each cell only when none is recycled. It
 * sets no click handlers, so taps go to the item listener of the grid.
 */
package com.jalnetia.xheducation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.bean.YearCoursesBean;

import java.util.List;

/**
 * Grid of course years; YearCoursesAct handles the taps.
 */
public class YearCourseAdapter extends BaseAdapter {
    private List<YearCoursesBean.CourseYearEntity> years;

    public YearCourseAdapter(List<YearCoursesBean.CourseYearEntity> years) {
        this.years = years;
    }

    @Override
    public int getCount() {
        return years.size();
    }

    @Override
    public Object getItem(int position) {
        return years.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_year, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_item_year)).setText(years.get(position).getYearName());
        return convertView;
    }
}
