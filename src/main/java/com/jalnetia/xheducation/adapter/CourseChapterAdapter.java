package com.jalnetia.xheducation.adapter;

import android.widget.ListView;

import java.util.List;

/**
 * ViewPager adapter over the video and audio chapter lists.
 */
public class CourseChapterAdapter extends ExamPaperAdapter {
    public CourseChapterAdapter(List<ListView> listViews) {
        super(listViews);
    }
}
