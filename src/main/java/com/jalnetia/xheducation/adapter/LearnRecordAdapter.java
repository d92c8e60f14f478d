/*
 * Shows learning records as course, chapter, credits and end time. clear and addItem change the
 * caller's backing list in place and then refresh, so later pages are appended to the same list.
 */
package com.jalnetia.xheducation.adapter;

import android.content.Context;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.bean.LearnRecordBean;

import java.util.List;

/**
 * Learning record rows: course, chapter, credits and time; pages are appended with addItem.
 */
public class LearnRecordAdapter extends CommonAdapter<LearnRecordBean> {

    public LearnRecordAdapter(Context context, List<LearnRecordBean> data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, LearnRecordBean bean, int position) {
        holder.setText(R.id.tv_record_coursename, bean.getCourseName());
        holder.setText(R.id.tv_record_chaptername, bean.getL_Name());
        // For example, an L_Count of 2 shows as "2学分".
        holder.setText(R.id.tv_record_score, bean.getL_Count() + "学分");
        holder.setText(R.id.tv_record_time, bean.getEndTime());
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void addItem(List<LearnRecordBean> data) {
        mDatas.addAll(data);
        notifyDataSetChanged();
    }
}
