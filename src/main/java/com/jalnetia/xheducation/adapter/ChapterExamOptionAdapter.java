/*
 * Shows the answer options of one chapter exam question. Each row's OptionView gets the option's
 * name and value.
 */
package com.jalnetia.xheducation.adapter;

import android.content.Context;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.bean.ChapterBean;
import com.jalnetia.xheducation.view.OptionView;

import java.util.List;

public class ChapterExamOptionAdapter extends CommonAdapter<ChapterBean.CourseChapterListEntity.ChapterPapterEntity.CpaperQuestionListEntity.QuestionsListEntity.OptionSelectionListEntity> {

    public ChapterExamOptionAdapter(Context context, List<ChapterBean.CourseChapterListEntity.ChapterPapterEntity.CpaperQuestionListEntity.QuestionsListEntity.OptionSelectionListEntity> data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, ChapterBean.CourseChapterListEntity.ChapterPapterEntity.CpaperQuestionListEntity.QuestionsListEntity.OptionSelectionListEntity optionSelectionListEntity, int position) {
        OptionView optionTV= holder.getView(R.id.optionView);
        optionTV.setOptionName(optionSelectionListEntity.getOptionsName());
        optionTV.setOptionValue(optionSelectionListEntity.getOptionsValue());

    }
    /**
     * Stable ids tell the list view that an item's id keeps pointing to the same option across
     * data changes.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

}
